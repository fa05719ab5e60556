/*
 * Collects weight and height chart rows and holds the data's min and max in whole kg and cm, set
 * through the setters; the axis methods pad those bounds for display. Each min starts above its
 * max, so a pair counts as empty until the setters bring its min to or below its max.
 */
package com.sollator.app.bmi.model;

import app.bmi.util.WeightFormatter;
import com.sollator.app.bmi.enums.Units;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one chart page ([label, values...]) and the data range in kg and cm.
 */
public class ChartModel {
    private final List<List<Object>> weightList = new ArrayList<>();
    private final List<List<Object>> heightList = new ArrayList<>();
    private int weightMin = Integer.MAX_VALUE;
    private int weightMax = Integer.MIN_VALUE;
    private int heightMin = Integer.MAX_VALUE;
    private int heightMax = Integer.MIN_VALUE;

    public List<List<Object>> getWeightList() { return weightList; }
    public List<List<Object>> getHeightList() { return heightList; }
    public int getWeightMin() { return weightMin; }
    public void setWeightMin(int weightMin) { this.weightMin = weightMin; }
    public int getWeightMax() { return weightMax; }
    public void setWeightMax(int weightMax) { this.weightMax = weightMax; }
    public int getHeightMin() { return heightMin; }
    public void setHeightMin(int heightMin) { this.heightMin = heightMin; }
    public int getHeightMax() { return heightMax; }
    public void setHeightMax(int heightMax) { this.heightMax = heightMax; }

    /**
     * Without this check, the untouched MAX_VALUE and MIN_VALUE starting values would be padded
     * into the axis bounds.
     */
    private boolean noWeight() { return weightMin > weightMax; }
    private boolean noHeight() { return heightMin > heightMax; }

    /**
     * Padded by 10 kg, floored at 0, widened to 10 kg below a target; converted to lb after the
     * padding for IMPERIAL. With no data the range is 0..0 before padding.
     */
    public int getWeightAxisMin(Units unit, boolean hasTarget, int target) {
        // For example, data of 55..80 kg with a target of 50 gives 45 and then 40; with IMPERIAL,
        // 40 kg becomes 88.2 lb, truncated to 88.
        int min = Math.max((noWeight() ? 0 : weightMin) - 10, 0);
        if (hasTarget) min = Math.min(min, target - 10);
        return unit == Units.IMPERIAL ? (int) WeightFormatter.INSTANCE.kgToLb(min, 1) : min;
    }

    public int getWeightAxisMax(Units unit, boolean hasTarget, int target) {
        // With the same data the result is 90, since target + 10 = 60 is lower; with IMPERIAL this
        // becomes 198.4 lb, truncated to 198.
        int max = (noWeight() ? 0 : weightMax) + 10;
        if (hasTarget) max = Math.max(max, target + 10);
        return unit == Units.IMPERIAL ? (int) WeightFormatter.INSTANCE.kgToLb(max, 1) : max;
    }

    public int getHeightAxisMin() { return Math.max((noHeight() ? 0 : heightMin) - 10, 0); }

    public int getHeightAxisMax() { return (noHeight() ? 0 : heightMax) + 10; }
}
