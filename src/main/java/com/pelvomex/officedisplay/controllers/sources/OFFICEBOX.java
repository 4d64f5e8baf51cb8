/*
 * Fetches one folder's file list from the team's REST API and turns it into a stream of image and
 * movie entries for display. pullImageUrlsFromNetwork asks for up to 10000 rows sorted by
 * registration date and retries a failed request. It then turns the JSON rows into an
 * ImageListModel that holds only image and movie files. A second stage sorts that list newest
 * first by modified date and emits each entry, capped at the configured slide count unless the
 * use-all-files preference is on. The team id comes from the static StorageFragment.mTeam, and the
 * cap from PreferenceHelper.
 */
package com.pelvomex.officedisplay.controllers.sources;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvomex.officedisplay.controllers.wrappers.DirectFolderRequestWrapper;
import com.pelvomex.officedisplay.models.ImageListModel;
import com.pelvomex.officedisplay.models.ImageModel;
import com.pelvomex.officedisplay.utils.DownloadUtils;
import com.pelvomex.officedisplay.utils.PreferenceHelper;
import zenrarex.com.tmfilemanager.utils.rx.RxUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenrarex.com.tmfilemanager.common.Utils;
import zenrarex.com.tmfilemanager.fagment.StorageFragment;
import zenrarex.com.tmfilemanager.network.JMF_RestfulAdapter;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class OFFICEBOX implements Source_Folder {

    /**
     * This is the marker DirectFodlerSourceFactory looks for in a location string to choose this
     * source.
     */
    public static final String BASE_URL = "www.OfficeBox.us";
    private static final String INITIAL_UPDATE_URL = "";
    public static final String NAME =  "OfficeBox";


    public OFFICEBOX() {
    }

    /**
     * Emits the fixed NAME once and completes.
     */
    @Override
    public Observable<String> getName() {
        return Observable.just(NAME);
    }

    /**
     * Failures from the request, from parsing, from an empty list or from a missing rows array
     * reach the subscriber's onError and are not thrown to the caller.
     */
    @Override
    public Observable<ImageModel> pullImageUrlsFromNetwork(DirectFolderRequestWrapper paramsWrapper) {

        // Sort is by registration date; limit caps how many rows one request returns, and no
        // paging follows, so rows beyond the limit are never fetched.
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("sort", "+regdate");
        queryMap.put("offset", "");
        queryMap.put("limit", "10000");
        queryMap.put("keyword", "");
        queryMap.put("assort", "");


        // The request is retried through RxUtils.RetryWithDelay with arguments 5 and 5000 before
        // an error passes on; each response then goes through two flatMap stages, first parse to a
        // list, then sort and emit items.
        Observable<ImageModel> result =
                JMF_RestfulAdapter.getInterface().GetFolderList(StorageFragment.mTeam.getId(),paramsWrapper.getUrl(),queryMap)
                .retryWhen(new RxUtils.RetryWithDelay(5, 5000))
                .flatMap(new Func1<JsonObject, Observable<ImageListModel>>() {

                    @Override
                    public Observable<ImageListModel> call(JsonObject jsonObject) {

                        // Parsing runs inside Observable.create so that any exception, such as a
                        // missing key or a wrong JSON type, goes to onError through the catch
                        // below instead of escaping flatMap.
                        return Observable.create(new Observable.OnSubscribe<ImageListModel>() {
                            @Override
                            public void call(Subscriber<? super ImageListModel> subscriber) {
                                try {

                                    ImageListModel imageList = new ImageListModel();

                                    List<ImageModel> imageModels = new ArrayList<ImageModel>();
                                    // Gson's getAsJsonObject returns null for an absent key, so a
                                    // missing result or lists object fails on the next call with
                                    // NullPointerException, while an absent rows array only leaves
                                    // imgArr null.
                                    JsonArray imgArr = jsonObject.getAsJsonObject("result").getAsJsonObject("lists").getAsJsonArray("rows");

                                    if (imgArr != null && imgArr.size() > 0) {
                                        for (int imgInd = 0; imgInd < imgArr.size(); imgInd++) {
                                            JsonObject i_img = (JsonObject) imgArr.get(imgInd);
                                            // Each row must be a JSON object with extension,
                                            // object_id, regdate, name and size; get returns null
                                            // for a missing key, the chained getAs call then
                                            // throws, and the whole list fails.
                                            String ext = i_img.get("extension").getAsString();

                                            // Rows whose extension DownloadUtils treats as neither
                                            // image nor movie are dropped silently, so the list
                                            // can end up empty even though rows came back, and
                                            // that case still succeeds.
                                            if ((DownloadUtils.isImageFile(ext) || DownloadUtils.isMovieFile(ext))) {
                                                // Only the folder url, extension, object id,
                                                // formatted registration date, name and size come
                                                // from the row; the remaining slots get empty
                                                // strings or 0.
                                                ImageModel image = new ImageModel(
                                                        paramsWrapper.getUrl(),
                                                        "",
                                                        "",
                                                        i_img.get("extension").getAsString(),
                                                        i_img.get("object_id").getAsString(),
                                                        Utils.formatDate(i_img.get("regdate").getAsString()),
                                                        i_img.get("name").getAsString(),
                                                        "",
                                                        i_img.get("size").getAsInt(),
                                                        "",
                                                        0,
                                                        ""
                                                );
                                                imageModels.add(image);
                                            }
                                        }
                                        imageList.setImageModels(imageModels);
                                    } else if (imgArr == null) {
                                        // A null rows array becomes an error whose message is the
                                        // response's all field; if that field is absent too, a
                                        // NullPointerException is raised instead, and it still
                                        // ends in onError.
                                        throw new IllegalStateException(jsonObject.get("all").getAsString());
                                    }
                                    else {
                                        // An empty rows array is an error, unlike a non-empty
                                        // array whose rows are all filtered out.
                                        throw new IllegalStateException("ImageList size is Zero");
                                    }
                                    // Exactly one ImageListModel is emitted per successful
                                    // response, then the stream completes.
                                    subscriber.onNext(imageList);
                                    subscriber.onCompleted();
                                } catch (Throwable e) {
                                    subscriber.onError(e);
                                }
                            }
                        });
                    }
                })
                .flatMap(new Func1<ImageListModel, Observable<ImageModel>>() {

                    @Override
                    public Observable<ImageModel> call(ImageListModel imageList) {
                        // Sorts the list in place, newest first: comparing d2 to d1 puts a later
                        // time before an earlier one.
                        Collections.sort(imageList.getImageModels(), (o1, o2) -> {
                            // A new formatter per comparison avoids sharing SimpleDateFormat state
                            // between calls; getModified values that don't match this pattern
                            // cannot be parsed.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy. MM. dd. HH:mm");
                            String t1 = o1.getModified();
                            String t2 = o2.getModified();


                            // If either value fails to parse, the ParseException is swallowed and
                            // the pair compares as equal.
                            Date d1 = null, d2 = null;
                            try {
                                d1 = formatter.parse(t1);
                                d2 = formatter.parse(t2);
                            } catch (ParseException e) {
                                // unparsable dates are treated as equal below
                            }
                            if (d1 != null && d2!= null)
                                return d2.compareTo(d1);
                            else
                                return 0;
                        });

                        // 있는 파일 모두 사용이면 전체 리스트 보냄.
                        if (!PreferenceHelper.getBoolean(PreferenceHelper.isUseFullPage, false)) {
                            // When the use-all preference is off, which is its default, the
                            // emitted entries are capped by slide_cnt, which defaults to 10.
                            int slideCnt = PreferenceHelper.getInt(PreferenceHelper.slide_cnt, 10);
                            // The list is copied to an array for Observable.from; with 25 sorted
                            // entries and slideCnt 10, the newest 10 are emitted and the other 15
                            // dropped.
                            return Observable.from(imageList.getImageModels().toArray(new ImageModel[imageList.getImageModels().size()])).limit(slideCnt);
                        } else {
                            // With the preference on, every matching entry is emitted in sorted
                            // order.
                            return Observable.from(imageList.getImageModels().toArray(new ImageModel[imageList.getImageModels().size()]));
                        }

                    }
                });
        return result;
    }
}
