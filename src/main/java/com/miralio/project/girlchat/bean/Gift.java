/*
 * Gift entry filled by Gson straight from snake_case JSON keys, since the field names match them;
 * background_rgba is a list of integers exposed through getBackgroundRgba.
 */
package com.miralio.project.girlchat.bean;

import java.io.Serializable;
import java.util.List;

public class Gift implements Serializable {

    private String gift_id;
    private String gift_name;
    private int gift_points;
    private List<Integer> background_rgba;

    public List<Integer> getBackgroundRgba() {
        return background_rgba;
    }

    public String getGiftId() {
        return gift_id;
    }

    public String getGiftName() {
        return gift_name;
    }

    public int getGiftPoints() {
        return gift_points;
    }
}
