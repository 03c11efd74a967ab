/*
 * Wraps a growable list of AAID strings; duplicates are kept in insertion order, and toArray
 * returns a new array snapshot.
 */
package com.dream.magic.fido.uaf.protocol;

import java.util.ArrayList;

public class AAIDList {

    private ArrayList<String> aaidList;

    public AAIDList() {
        aaidList = new ArrayList<String>();
    }

    /**
     * A null array throws NullPointerException at the length read.
     */
    public AAIDList(String[] aaids) {
        aaidList = new ArrayList<String>();
        int i = 0;
        for (i = 0; i < aaids.length; i++) {
            aaidList.add(aaids[i]);
        }
    }

    public void addAAID(String aaid) {
        aaidList.add(aaid);
    }

    public void addAAIDs(String[] aaidArray) {
        for (int i = 0; i < aaidArray.length; i++) {
            addAAID(aaidArray[i]);
        }
    }

    public String getAAID(int i) {
        return aaidList.get(i);
    }

    public boolean isEmpty() {
        return aaidList.isEmpty();
    }

    /**
     * Removes only the first equal entry; a value not in the list is ignored.
     */
    public void removeAAID(String aaid) {
        aaidList.remove(aaid);
    }

    public int size() {
        return aaidList.size();
    }

    public String[] toArray() {
        return aaidList.toArray(new String[aaidList.size()]);
    }
}
