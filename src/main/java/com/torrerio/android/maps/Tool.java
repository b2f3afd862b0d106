/*
 * Normalizes arrays of map scales and resolutions. Each public method clones its input, sorts the
 * copy in ascending order, drops leading values that are not above 1e-10, and merges values within
 * a relative tolerance of 1e-5. Resolutions are then reversed into descending order.
 */
package com.torrerio.android.maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

final class Tool {
    /**
     * Equality within a tolerance of one hundred-thousandth of first. For example, 100 and
     * 100.0005 give a tolerance of 0.001 and a difference of 0.0005, so the result is true. When
     * first is 0 the tolerance is 0, and the strict comparison makes the result false.
     */
    public static boolean isDoubleEqual(double first, double second) {
        double tolerance = first / ((double)100000.0F);
        return Math.abs(first - second) < Math.abs(tolerance);
    }

    public static double[] getValibScales(double[] scales) {
        scales = scales.clone();
        return sortAndDistinct(scales);
    }

    public static double[] getResolutions(double resolutions[]) {
        resolutions = resolutions.clone();
        resolutions = sortAndDistinct(resolutions);
        // Reversal gives descending order: {0.5, 2, 1} sorts to {0.5, 1, 2} and becomes {2, 1,
        // 0.5}.
        ArrayUtils.reverse(resolutions);
        return resolutions;
    }

    /**
     * Sorts the array in place and keeps the first value above 1e-10, then each later value not
     * within isDoubleEqual of the last kept one. For example, {0.25, 0, 0.25, 1} gives {0.25, 1}.
     * Returns null when the sorted values start below 1e-10 and none exceeds it. A null or empty
     * array is returned unchanged.
     */
    private static double[] sortAndDistinct(double[] values) {
        if (values != null && values.length >= 1) {
            Arrays.sort(values);
            List distinct = new ArrayList();
            int resultIndex = 0;
            double current = values[0];
            int start;
            if (current < 1.0E-10D) {
                // skip the leading values that are zero or negative
                start = 0;
                for (int index = 1; index < values.length; index++) {
                    if (values[index] > 1.0E-10D) {
                        current = values[index];
                        start = index + 1;
                        break;
                    }
                }
                if (current < 1.0E-10D) {
                    return null;
                }
            } else {
                start = 0;
            }

            distinct.add(current);

            int index;
            for(index = start; index < values.length; ++index) {
                if (current > 1.0E-10D && !isDoubleEqual(current, values[index])) {
                    current = values[index];
                    distinct.add(current);
                }
            }

            double[] result = new double[distinct.size()];

            for(index = resultIndex; index < distinct.size(); ++index) {
                result[index] = (Double)distinct.get(index);
            }

            values = result;
        }

        return values;
    }

}
