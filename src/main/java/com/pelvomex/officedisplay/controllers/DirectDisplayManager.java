package com.pelvomex.officedisplay.controllers;

import android.database.Cursor;
import android.support.v4.util.Pair;

import com.pelvomex.officedisplay.controllers.events.DownloadChapterQueryEvent;
import com.pelvomex.officedisplay.controllers.events.FileDownloadEvent;
import com.pelvomex.officedisplay.controllers.factories.DefaultFactory;
import com.pelvomex.officedisplay.controllers.factories.DirectFodlerSourceFactory;
import com.pelvomex.officedisplay.controllers.sources.OFFICEBOX;
import com.pelvomex.officedisplay.controllers.wrappers.DirectFolderRequestWrapper;
import com.pelvomex.officedisplay.models.ImageModel;
import com.pelvomex.officedisplay.models.downloads.DownloadChapter;
import com.pelvomex.officedisplay.models.downloads.DownloadPage;
import com.pelvomex.officedisplay.utils.Dlog;
import com.pelvomex.officedisplay.utils.DownloadUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import zenrarex.com.tmfilemanager.fagment.StorageFragment;
import zenrarex.com.tmfilemanager.network.JMF_network;
import zenrarex.com.tmfilemanager.network.updown.DownloadProgressListener;

import rx.Observable;

/**
 * Reads a folder's file list from its source and downloads the files of a DownloadChapter into
 * the chapter's directory, recording each one as a DownloadPage.
 */
public class DirectDisplayManager {

    /**
     * Names of the page source handed to PagesAdapter.
     */
    public static final String DirectFolder = "DirectFolder";
    public static final String OfficeBox = OFFICEBOX.NAME;

    private DirectDisplayManager() {
        throw new AssertionError();
    }

    /**
     * The files of the requested folder, newest first, from the source named by the request.
     */
    public static Observable<ImageModel> pullImageUrlsFromNetwork(DirectFolderRequestWrapper request) {
        return DirectFodlerSourceFactory.constructSourceFromName(request.getSource()).pullImageUrlsFromNetwork(request);
    }

    /**
     * Downloads the folder's current files one after another, newest first, and emits the count
     * done so far. Each finished file is posted as event 100, the whole folder as 200, an empty
     * folder as 400. Completed pages no longer in the list are marked -7777 for the slide show to
     * delete. A failed listing marks the chapter failed and completes, so the service can stop.
     */
    public static Observable<Integer> downloadChapterFromNetwork_officebox(final DownloadChapter downloadChapter) {
        final DirectFolderRequestWrapper request = new DirectFolderRequestWrapper(
                downloadChapter.getSource(), downloadChapter.getUrl(), downloadChapter.getName());

        return pullImageUrlsFromNetwork(request)
                .toList()
                .flatMap(imageModels -> Observable.<Integer>create(subscriber -> {
                    try {
                        markRemovedPages(request, imageModels);
                        downloadChapter.setTotalPages(imageModels.size());

                        if (imageModels.isEmpty()) {
                            finishChapter(downloadChapter, DownloadUtils.FLAG_NODATA);
                            subscriber.onCompleted();
                            return;
                        }

                        for (int i = 0; i < imageModels.size(); i++) {
                            if (subscriber.isUnsubscribed()) {
                                return;
                            }
                            downloadPage(downloadChapter, imageModels.get(i));
                            downloadChapter.setCurrentPage(i + 1);
                            QueryManager.putObjectToApplicationDatabase(downloadChapter);
                            subscriber.onNext(i + 1);
                        }

                        finishChapter(downloadChapter, DownloadUtils.FLAG_COMPLETED);
                        subscriber.onCompleted();
                    } catch (Throwable e) {
                        subscriber.onError(e);
                    }
                }))
                .onErrorResumeNext(e -> {
                    Dlog.e("downloadChapterFromNetwork_officebox: " + e.getMessage());
                    downloadChapter.setFlag(DownloadUtils.FLAG_FAILED);
                    QueryManager.putObjectToApplicationDatabase(downloadChapter);
                    return Observable.empty();
                });
    }

    private static void finishChapter(DownloadChapter downloadChapter, int event) {
        downloadChapter.setFlag(DownloadUtils.FLAG_COMPLETED);
        QueryManager.putObjectToApplicationDatabase(downloadChapter);
        EventBus.getDefault().post(new DownloadChapterQueryEvent(event, ""));
    }

    /**
     * Completed pages of the folder whose file is not in the list get flag -7777.
     */
    private static void markRemovedPages(DirectFolderRequestWrapper request, List<ImageModel> imageModels) {
        Set<String> fileIds = new HashSet<>();
        for (ImageModel imageModel : imageModels) {
            fileIds.add(imageModel.getFile_id());
        }
        Cursor cursor = QueryManager.queryDownloadedPagesOfDownloadChapter(request, DownloadUtils.FLAG_COMPLETED).toBlocking().single();
        try {
            for (DownloadPage page : QueryManager.toList(cursor, DownloadPage.class)) {
                if (!fileIds.contains(page.getName())) {
                    page.setFlag(DownloadUtils.FLAG_DELETE);
                    QueryManager.putObjectToApplicationDatabase(page);
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Saves one file as directory/object_id.ext unless it is already complete. The page row is
     * 100 while the file loads and 200 once saved; a failed file loses its row.
     */
    private static void downloadPage(DownloadChapter downloadChapter, ImageModel imageModel) throws Exception {
        String fileName = imageModel.getFile_id() + "." + imageModel.getExt();
        if (QueryManager.queryDownloadPageExist(imageModel.getFile_id(), imageModel.getSize()).toBlocking().single()
                && new File(downloadChapter.getDirectory(), fileName).exists()) {
            return;
        }

        // A row left from an earlier try of this file is replaced.
        QueryManager.deleteDownloadPage(new DirectFolderRequestWrapper(downloadChapter.getSource(), imageModel.getFile_id(), ""))
                .toBlocking().single();
        DownloadPage page = DefaultFactory.DownloadPage.constructDefault();
        page.setSource(downloadChapter.getSource());
        page.setUrl(imageModel.getFile_id());
        page.setParentUrl(downloadChapter.getUrl());
        page.setDirectory(downloadChapter.getDirectory());
        page.setName(imageModel.getFile_id());
        page.setExt(imageModel.getExt());
        page.setModified(imageModel.getModified());
        page.setSize(imageModel.getSize());
        page.setFlag(DownloadUtils.FLAG_RUNNING);
        QueryManager.putObjectToApplicationDatabase(page);

        Pair<Boolean, Object> result = JMF_network.filedownload(StorageFragment.mTeam.getId(), imageModel.getFile_id(),
                downloadChapter.getDirectory(), fileName, new DownloadProgressListener() {
                    int mLastPercent = -1;

                    @Override
                    public void update(int percent, int status) {
                        if (status == DownloadProgressListener.DOWNLOADING && percent != mLastPercent) {
                            mLastPercent = percent;
                            EventBus.getDefault().post(new FileDownloadEvent(fileName, String.valueOf(percent)));
                        }
                    }
                }).toBlocking().single();

        if (result.first) {
            page.setFlag(DownloadUtils.FLAG_COMPLETED);
            QueryManager.putObjectToApplicationDatabase(page);
            EventBus.getDefault().post(new DownloadChapterQueryEvent(DownloadUtils.FLAG_RUNNING, ""));
        } else {
            Dlog.e("downloadPage: " + result.second);
            QueryManager.deleteObjectToApplicationDatabase(page);
        }
    }
}
