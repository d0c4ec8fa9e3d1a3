/*
 * Plain holder of a search state: keyword, page, sort order and history. results starts as an
 * empty list, but history starts null.
 */
package com.selnovan.newplayer.model;

import java.util.ArrayList;
import java.util.List;

public class Collection2 {
    public String keyword;
    public int page;
    public String sortOrder;
    public List<String> history;
    public List<PlayItem> results = new ArrayList<>();
}
