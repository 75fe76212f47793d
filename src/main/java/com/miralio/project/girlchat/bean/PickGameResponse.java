/*
 * Holds a lottery result: a lottery_times count and a list of prizes, where each prize may carry
 * gift details, a points amount, or neither. No field carries a SerializedName, so any name-based
 * JSON mapping must use these snake_case field names exactly as written.
 */
package com.miralio.project.girlchat.bean;

import java.util.List;

public class PickGameResponse {

    private int lottery_times;

    private List<Prize> prizes;

    public int getLottery_times() {
        return lottery_times;
    }

    public List<Prize> getPrizes() {
        return prizes;
    }

    public class Prize {

        private String prize_id;
        private String prize_name;
        /**
         * Either metadata reference stays null when its object is absent from the source data, so
         * callers must check before reading gift ids or points.
         */
        private GiftMetadata gift_metadata;
        private PointsMetadata points_metadata;

        public GiftMetadata getGift_metadata() {
            return gift_metadata;
        }

        public PointsMetadata getPoints_metadata() {
            return points_metadata;
        }

        public String getPrize_id() {
            return prize_id;
        }

        public String getPrize_name() {
            return prize_name;
        }

        public class PointsMetadata {

            private int points;

            public int getPoints() {
                return points;
            }
        }

        public class GiftMetadata {

            private String gift_id;
            private String gift_name;

            public String getGift_id() {
                return gift_id;
            }

            public String getGift_name() {
                return gift_name;
            }
        }
    }
}
