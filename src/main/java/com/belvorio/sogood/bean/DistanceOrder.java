/*
 * Sorts MultiOption items by ascending distance parsed from describe2, with kilometre text scaled
 * to metres, so "800m" (800) comes before "1.2km" (1200) and empty text counts as 0.
 */
package com.belvorio.sogood.bean;

import android.text.TextUtils;

import java.util.Comparator;

public class DistanceOrder implements Comparator<MultiOption> {

    private float trimUnit(String origin){
        if(!TextUtils.isEmpty(origin)){
            // Checked before "m" because "km" text also contains "m".
            if(origin.contains("km")){
                return Float.parseFloat(origin.replace("km",""))*1000;
            }

            if(origin.contains("m")){
                return Float.parseFloat(origin.replace("m",""));
            }
            return Float.parseFloat(origin);
        }else {
            return 0;
        }

    }

    @Override
    public int compare(MultiOption o1, MultiOption o2) {
        return Float.compare(trimUnit(o1.getDescribe2()), trimUnit(o2.getDescribe2()));
    }
}
