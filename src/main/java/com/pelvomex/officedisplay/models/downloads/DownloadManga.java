package com.pelvomex.officedisplay.models.downloads;

/**
 * Cupboard table of downloaded collections (MyApplication registers it). Only the row id is kept.
 */
public class DownloadManga {

    public Long _id;
}
