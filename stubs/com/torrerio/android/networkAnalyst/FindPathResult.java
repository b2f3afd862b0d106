// Stand-in for the map client's FindPathResult: the paths a network analysis found.
package com.torrerio.android.networkAnalyst;

import com.torrerio.services.components.commontypes.Path;

public class FindPathResult {
    public Path[] pathList;
}
