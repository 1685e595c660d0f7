package com.torbedor.iReader.Platform.Collection.behavior;

import java.util.List;

/** A click event (recorded by Util.clickEvent). */
public class EventMapData {
    public String page_type;
    public String page_name;
    public String page_key;
    public String cli_res_type;
    public String cli_res_id;
    public String cli_res_name;
    public String block_type;
    public String block_name;
    public String block_id;
    public String block_pos;
    /** extra values: a Map or a support SimpleArrayMap (the reader hands in both) */
    public Object ext;
    public String cli_res_pos;
    public String station_uid;
    public List<ExposeBlock> blocks;

    @Override
    public String toString() {
        return "page_type=" + page_type + " page_name=" + page_name + " page_key=" + page_key + " cli_res_type=" + cli_res_type
                + " cli_res_id=" + cli_res_id + " cli_res_name=" + cli_res_name + " block_type=" + block_type
                + " block_name=" + block_name + " block_id=" + block_id + " block_pos=" + block_pos + " ext=" + ext;
    }
}
