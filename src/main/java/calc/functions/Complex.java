/*
 * Holds a complex number as two public doubles, with shifting, in-place negation, exact equality
 * and text output with an "i" suffix.
 */
package calc.functions;

public class Complex {
    public double re = 0;
    public double im = 0;

    private String imagSuffix = "i";

    public Complex(double re) {
        this.re = re;
        im = 0;
    }

    public Complex(double re, double im) {
        this.re = re;
        this.im = im;
    }

    public Complex plus(double value) {
        double sumRe = re + value;
        double sumIm = im;
        return new Complex(sumRe, sumIm);
    }

    /**
     * Changes this object and returns it, unlike plus, which returns a new one.
     */
    public Complex negate()
    {
        re *= -1;
        im *= -1;

        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false ;
        if(!Complex.class.isAssignableFrom(obj.getClass()))
        {
            return false;
        }

        Complex c = (Complex)obj;
        // Parts are compared exactly, so any rounding difference makes two values unequal.
        return c.re == re && c.im == im;
    }

    @Override
    public String toString() {
        String rePart = re != 0 ? re + "" : "";
        if(im > 0 && re != 0)
        {
            rePart += "+";
            rePart += im + imagSuffix;
        }
        else if(im > 0)
        {
            rePart += im + imagSuffix;
        }
        else if(im < 0)
        {
            rePart += im + imagSuffix;
        }
        rePart = rePart.equals("") ? "0" : rePart;
        return rePart;
    }
}
