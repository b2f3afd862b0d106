// Stand-in for the map client's FilterParameter: which layer a map query searches, with an
// attribute filter and the fields to return.
package com.torrerio.android.maps.query;

public class FilterParameter {
    /** Layer name, e.g. "Food_China_pt@POI_Other". */
    public String name;
    /** SQL condition, e.g. "ADMINCODE in (410102)"; null for none. */
    public String attributeFilter;
    /** Fields to return, in order. */
    public String[] fields;
}
