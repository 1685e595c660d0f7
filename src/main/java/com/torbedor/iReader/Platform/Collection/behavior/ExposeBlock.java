package com.torbedor.iReader.Platform.Collection.behavior;

import java.util.List;

/** A block shown on screen, in an expose event (Util.showEvent). */
public class ExposeBlock {
    public String id;
    public String name;
    public String type;
    public String pos;
    public List<BlockRes> res;
}
