package com.qualera.gen;

public class ValueHolder {
    public Object current;
    public Object next;
    public void commit(){
        current = next;
    }

    /**
     * Moves the pending value into current first: after push(a) then push(b), current is a and
     * next is b.
     */
    public void push(Object next){
        commit();
        this.next = next;
    }
}
