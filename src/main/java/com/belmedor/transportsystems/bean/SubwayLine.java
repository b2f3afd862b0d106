/*
 * Gives Gson the nested shape of the line-and-station answer: results holds line entries, each
 * with stations split into up and down lists. Only the declared fields are read and other keys are
 * skipped. Any list or nested object is null when its key is absent, so walking down the nesting
 * needs a check at each level.
 */
package com.belmedor.transportsystems.bean;

import java.util.List;

/**
 * 地铁线路及站点, the Gson model of the getSwStationInfoAndLineInfo answer:
 * {"status":..., "results":[{..., "stations":{"up":[station...], "down":[station...]}}]}.
 */
public class SubwayLine {
    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
        /**
         * Null when the entry carries no stations object.
         */
        private StationsBean stations;

        public StationsBean getStations() {
            return stations;
        }

        /**
         * 上行 / 下行站点, each in running order.
         */
        public static class StationsBean {
            private List<StationBean> up;
            private List<StationBean> down;

            public List<StationBean> getUp() {
                return up;
            }

            public List<StationBean> getDown() {
                return down;
            }

            /**
             * One station of a direction. lng/lat are BD-09 degrees; isTranferStation above 1
             * marks an interchange.
             */
            public static class StationBean {
                private String stationId;
                private String stationName;
                /**
                 * Primitive doubles: a station without coordinates reads as 0, 0.
                 */
                private double lng;
                private double lat;
                /**
                 * Kept as text, so sorting by it compares strings: "10" sorts before "2".
                 */
                private String labelNo;//站序
                private String startPassTime;//首班车经过时间
                private String endPassTime;//末班车经过时间
                /**
                 * An absent key leaves 0, which does not mark an interchange.
                 */
                private int isTranferStation;

                public String getStationId() {
                    return stationId;
                }

                public String getStationName() {
                    return stationName;
                }

                public double getLng() {
                    return lng;
                }

                public double getLat() {
                    return lat;
                }

                public String getLabelNo() {
                    return labelNo;
                }

                public String getStartPassTime() {
                    return startPassTime;
                }

                public String getEndPassTime() {
                    return endPassTime;
                }

                public int getIsTranferStation() {
                    return isTranferStation;
                }
            }
        }
    }
}
