package com.pelvomex.officedisplay.controllers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvomex.officedisplay.controllers.databases.ApplicationSQLiteOpenHelper;
import com.pelvomex.officedisplay.controllers.wrappers.DirectFolderRequestWrapper;
import com.pelvomex.officedisplay.models.downloads.DownloadChapter;
import com.pelvomex.officedisplay.models.downloads.DownloadPage;
import com.pelvomex.officedisplay.utils.DownloadUtils;

import java.util.List;

import rx.Observable;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

/**
 * Queries of the download database. Each Observable runs on the thread that subscribes, so
 * callers inside a transaction stay on its connection. A chapter is found by source and url (the
 * folder's object id); its pages have the chapter's url as ParentUrl.
 */
public class QueryManager {

    private QueryManager() {
        throw new AssertionError();
    }

    private static SQLiteDatabase db() {
        return ApplicationSQLiteOpenHelper.getInstance().getWritableDatabase();
    }

    /**
     * True when no chapter is pending or running.
     */
    public static Observable<Boolean> queryShouldDownloadServiceStop() {
        return Observable.fromCallable(() -> cupboard().withDatabase(db()).query(DownloadChapter.class)
                .withSelection("Flag = ? OR Flag = ?", String.valueOf(DownloadUtils.FLAG_PENDING), String.valueOf(DownloadUtils.FLAG_RUNNING))
                .get() == null);
    }

    /**
     * True while the chapter's row is still marked running, i.e. it was not paused or canceled
     * after it was queued.
     */
    public static Observable<Boolean> queryAllowDownloadServiceToPublishDownloadChapter(DownloadChapter downloadChapter) {
        return Observable.fromCallable(() -> {
            DownloadChapter row = cupboard().withDatabase(db()).get(DownloadChapter.class, downloadChapter.getId());
            return row != null && row.Flag == DownloadUtils.FLAG_RUNNING;
        });
    }

    /**
     * The chapter rows that match the selection.
     */
    private static Observable<Cursor> queryDownloadChapters(String selection, String... args) {
        return Observable.fromCallable(() -> cupboard().withDatabase(db()).query(DownloadChapter.class)
                .withSelection(selection, args)
                .getCursor());
    }

    public static Observable<Cursor> queryDownloadChapterFromRequest(DirectFolderRequestWrapper request) {
        return queryDownloadChapters("Source = ? AND Url = ?", request.getSource(), request.getUrl());
    }

    public static <T> T toObject(Cursor cursor, Class<T> clz) {
        return cupboard().withCursor(cursor).get(clz);
    }

    public static <T> List<T> toList(Cursor cursor, Class<T> clz) {
        return cupboard().withCursor(cursor).list(clz);
    }

    public static Observable<Integer> updateDownloadChapter(Long id, ContentValues values) {
        return Observable.fromCallable(() -> cupboard().withDatabase(db())
                .update(DownloadChapter.class, values, "_id = ?", String.valueOf(id)));
    }

    public static long putObjectToApplicationDatabase(Object object) {
        return cupboard().withDatabase(db()).put(object);
    }

    public static boolean deleteObjectToApplicationDatabase(Object object) {
        return cupboard().withDatabase(db()).delete(object);
    }

    public static Observable<Integer> deleteDownloadPagesOfDownloadChapter(DirectFolderRequestWrapper request) {
        return Observable.fromCallable(() -> cupboard().withDatabase(db())
                .delete(DownloadPage.class, "Source = ? AND ParentUrl = ?", request.getSource(), request.getUrl()));
    }

    /**
     * The wrapper's url slot holds the page name (its file's object id).
     */
    public static Observable<Integer> deleteDownloadPage(DirectFolderRequestWrapper request) {
        return Observable.fromCallable(() -> cupboard().withDatabase(db())
                .delete(DownloadPage.class, "Source = ? AND Name = ?", request.getSource(), request.getUrl()));
    }

    public static Observable<Cursor> queryRunningDownloadChapters() {
        return queryDownloadChapters("Flag = ?", String.valueOf(DownloadUtils.FLAG_RUNNING));
    }

    public static Observable<Cursor> queryPendingDownloadChapters(int limit) {
        return Observable.fromCallable(() -> cupboard().withDatabase(db()).query(DownloadChapter.class)
                .withSelection("Flag = ?", String.valueOf(DownloadUtils.FLAG_PENDING))
                .limit(limit)
                .getCursor());
    }

    public static Observable<Cursor> queryNonCompletedDownloadChapters() {
        return queryDownloadChapters("Flag != ?", String.valueOf(DownloadUtils.FLAG_COMPLETED));
    }

    public static Observable<Cursor> queryNonCompletedDownloadChapter(DirectFolderRequestWrapper request) {
        return queryDownloadChapters("Source = ? AND Url = ? AND Flag != ?", request.getSource(), request.getUrl(),
                String.valueOf(DownloadUtils.FLAG_COMPLETED));
    }

    /**
     * The folder's pages with the given flag, newest first.
     */
    public static Observable<Cursor> queryDownloadedPagesOfDownloadChapter(DirectFolderRequestWrapper request, int flag) {
        return Observable.fromCallable(() -> cupboard().withDatabase(db()).query(DownloadPage.class)
                .withSelection("Source = ? AND ParentUrl = ? AND Flag = ?", request.getSource(), request.getUrl(), String.valueOf(flag))
                .orderBy("Modified DESC, _id ASC")
                .getCursor());
    }

    /**
     * True when the file is downloaded completely, matched by object id and size.
     */
    public static Observable<Boolean> queryDownloadPageExist(String fileId, int size) {
        return Observable.fromCallable(() -> cupboard().withDatabase(db()).query(DownloadPage.class)
                .withSelection("Name = ? AND Size = ? AND Flag = ?", fileId, String.valueOf(size), String.valueOf(DownloadUtils.FLAG_COMPLETED))
                .get() != null);
    }
}
