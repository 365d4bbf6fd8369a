package com.qualera.gen;

import com.gallatec.scholarsinfojamb.R;

public class ColorCycler {
    public int[] colors = new int[]{
            R.color.menuColor1,
            R.color.menuColor2,
            R.color.menuColor3,
            R.color.menuColor4,
            R.color.menuColor5,
            R.color.menuColor6,
            R.color.menuColor7,
            R.color.menuColor8,
            R.color.menuColor9
    };
    int index = 0;

    public ColorCycler(){}

    /**
     * Returns colour resource ids, not colour values, and wraps around: the tenth call returns
     * menuColor1 again.
     */
    public int nextColor(){
        int color = colors[index];
        index = (index+1) % colors.length;
        return color;
    }
}
