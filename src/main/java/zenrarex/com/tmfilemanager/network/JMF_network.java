/*
 * Wraps each server call from JMF_RestfulAdapter's getInterface, getV10Interface or
 * getNewInterface in an RxJava Observable that emits one Pair of a success flag and a payload.
 * Most methods first reject empty or null arguments with an immediate Pair(false, empty
 * JsonObject). They then build the request and hand request errors to RetryWithDelay through
 * retryWhen. Most of them map the server JsonObject by its "success" field to either the whole
 * object or its "all" message, and any error left over becomes Pair(false, message) through
 * getErrorMsg. Requests are subscribed on the io scheduler, the class holds no state, and private
 * helpers format file extensions and byte sizes.
 */
package zenrarex.com.tmfilemanager.network;

import android.support.v4.util.Pair;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenrarex.com.tmfilemanager.network.updown.DiskUtils;
import zenrarex.com.tmfilemanager.network.updown.DownloadProgressListener;
import zenrarex.com.tmfilemanager.utils.rx.RxUtils.RetryWithDelay;

import okhttp3.MultipartBody;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.schedulers.Schedulers;

public class JMF_network {
    /**
     * Parses an HTTP error response body into a JsonObject for callers that need more than the
     * "all" message. It returns null when the throwable is not an HttpException or when reading
     * the body throws IOException. Only IOException is caught, so an empty body, text Gson cannot
     * parse, or JSON that is not an object throws a runtime exception out of this method, unlike
     * getErrorMsg.
     */
    public static JsonObject getErrorJsonObject(Throwable e) {
        if (e instanceof HttpException) {
            HttpException exception = (HttpException) e;
            try {
                // OkHttp response bodies are one-shot streams, so once this reads the body, a
                // later read of the same exception's body, for example by getErrorMsg, cannot
                // return the text again.
                String json = exception.response().errorBody().string();
                // Pretty printing only changes how Gson writes JSON, so parsing here behaves like
                // a default Gson instance.
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                JsonElement element = gson.fromJson(json, JsonElement.class);

                // getAsJsonObject throws IllegalStateException when the body is a JSON array or
                // primitive, for example the body [1,2]; an empty body makes fromJson return null
                // and this line throw NullPointerException.
                return element.getAsJsonObject();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // null covers both a non-HTTP failure such as a timeout and an unreadable body, so callers
        // must null-check before using the result.
        return null;
    }

    /**
     * Uses the same parsing as getErrorJsonObject but returns only the "all" field. "Network
     * Error" is the fallback for non-HTTP failures and for an unreadable body. A body that is
     * empty, not a JSON object, or without "all" also falls back.
     */
    public static String getErrorMsg(Throwable e) {
        if (e instanceof HttpException) {
            HttpException exception = (HttpException) e;
            try {
                // Reads the whole error body as text and consumes it, so if the body was already
                // read for this exception the failure lands in the catch below.
                String json = exception.response().errorBody().string();
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                JsonElement element = gson.fromJson(json, JsonElement.class);

                // For the body {"all":"Invalid id"} this returns "Invalid id". A missing "all"
                // makes get return null, so getAsString throws NullPointerException, and a
                // non-object body makes getAsJsonObject throw IllegalStateException; both are
                // RuntimeExceptions and are caught below.
                return element.getAsJsonObject().get("all").getAsString();
            } catch (IOException | RuntimeException ex) {
                ex.printStackTrace();
            }
        }

        return "Network Error";
    }

    /**
     * Sends id and email through the v10 interface and emits Pair(true, full JsonObject) when the
     * server reports success, otherwise Pair(false, message String). An empty id skips the
     * request, and a null id throws NullPointerException before any Observable exists; email is
     * not checked at all.
     */
    public static Observable<Pair<Boolean, Object>> joinAndSendEmailCode(String id, String email) throws Exception {
        if (id.equals("")) {
            // This Pair is emitted synchronously on the subscribing thread, because the early
            // return skips subscribeOn, and its payload is an empty JsonObject rather than a
            // String, so callers must check the payload type before casting.
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        // retryWhen sits above map, so only errors from the request itself reach RetryWithDelay(2,
        // 1000), which decides whether and when to resubscribe; a failure thrown inside map is not
        // retried and goes straight to onErrorResumeNext.
        return JMF_RestfulAdapter.getV10Interface().JoinAndSendEmailCode(id, email)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    // If the response lacks "success", get returns null and getAsBoolean throws
                    // NullPointerException; onErrorResumeNext then sees a non-HTTP error and emits
                    // Pair(false, "Network Error").
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        // The cast to Object gives both branches the type Pair<Boolean, Object>; a
                        // body such as {"success":false,"all":"Duplicate id"} yields Pair(false,
                        // "Duplicate id").
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    // The error is printed and logged under the TESTTEST tag before being
                    // replaced, because after this point subscribers only see a failure Pair.
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    // For anything other than an HttpException, such as a timeout or no
                    // connection, getErrorMsg returns "Network Error". If an HTTP error body is
                    // not a JSON object with an "all" field, getErrorMsg also returns "Network
                    // Error", so the subscriber still receives a Pair.
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Registers an account through the v10 interface with five fields. Any empty field skips the
     * request and emits Pair(false, empty JsonObject), and any null field reached by the checks
     * throws NullPointerException from equals. Responses are mapped like joinAndSendEmailCode,
     * with the "all" string as the failure payload.
     */
    public static Observable<Pair<Boolean, Object>> join(String id, String password, String name, String email, String code) throws Exception {
        // The || chain stops at the first empty value, so with id "" the remaining fields are
        // never inspected, even when they are null.
        if (id.equals("") || password.equals("") || name.equals("") || email.equals("") || code.equals("")) {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        // Like the other account calls before findPassword, this goes through getV10Interface.
        return JMF_RestfulAdapter.getV10Interface().Join(id, password, name, email, code)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    // Any request or mapping error ends here as a single failure Pair followed by
                    // completion, so subscribers get onNext and onCompleted rather than onError.
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Posts a JsonObject built by the caller to the v10 OAuth join call. Only null is rejected
     * here, so an empty JsonObject is still sent. The response is mapped by its "success" field
     * like the other account calls.
     */
    public static Observable<Pair<Boolean, Object>> joinByOAuth(JsonObject jsonObject) throws Exception {
        if (jsonObject == null) {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        return JMF_RestfulAdapter.getV10Interface().JoinOAuth(jsonObject)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(json -> {
                    // The lambda parameter is named json because a Java lambda may not reuse the
                    // name jsonObject, which is already the method argument in this scope.
                    if (json.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) json);
                    } else {
                        return new Pair<>(false, (Object) json.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Asks the v10 interface to resend a mail to the given address; an empty address emits the
     * empty-JsonObject failure without contacting the server, and a null address throws.
     */
    public static Observable<Pair<Boolean, Object>> resendEmail(String email) throws Exception {
        if (email.equals("")) {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        return JMF_RestfulAdapter.getV10Interface().ResendEmail(email)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    // The success payload is the whole response object, so any field the caller
                    // needs is read from it afterwards.
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Takes no arguments, so there is no early return and the v10 GetUserInfo call is always
     * built.
     */
    public static Observable<Pair<Boolean, Object>> getUserInfo() throws Exception {
        return JMF_RestfulAdapter.getV10Interface().GetUserInfo()
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    // On success the payload is the entire response object, not a sub-field, so
                    // callers read user fields from it themselves.
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Sends a single token string to the v10 ModifyUserInfo call; an empty token returns the
     * empty-JsonObject failure and a null token throws NullPointerException.
     */
    public static Observable<Pair<Boolean, Object>> modifyUserInfo(String token) throws Exception {
        if (token.equals("")) {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        return JMF_RestfulAdapter.getV10Interface().ModifyUserInfo(token)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Calls v10 LeaveMember with no arguments and no local checks; the server's "success" flag
     * alone decides which Pair is emitted.
     */
    public static Observable<Pair<Boolean, Object>> leaveMember() throws Exception {
        return JMF_RestfulAdapter.getV10Interface().LeaveMember()
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * From here on most calls use getInterface rather than getV10Interface. Both id and email must
     * be non-empty, otherwise the request is skipped.
     */
    public static Observable<Pair<Boolean, Object>> findPassword(String id, String email) throws Exception {
        if (id.equals("") || email.equals("")) {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        // Switching adapter accessors changes only which interface object builds the request; the
        // retry, mapping and error steps below stay the same.
        return JMF_RestfulAdapter.getInterface().FindPassword(id, email)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Sends id, old and new password through getInterface; nothing here compares the old and new
     * password, so equal values still reach the server.
     */
    public static Observable<Pair<Boolean, Object>> changePassword(String id, String oldPassword, String newPassword) throws Exception {
        if (id.equals("") || oldPassword.equals("") || newPassword.equals("")) {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        return JMF_RestfulAdapter.getInterface().ChangePassword(id, oldPassword, newPassword)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Sends the multipart parts as given. Only a null list is rejected, so an empty list still
     * produces a request.
     */
    public static Observable<Pair<Boolean, Object>> uploadProfile(List<MultipartBody.Part> fileList) throws Exception {
        if (fileList == null) {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        return JMF_RestfulAdapter.getInterface().UploadProfile(fileList)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Fetches the team list with no arguments; on success the whole response object is the
     * payload, and any list inside it must be read by the caller.
     */
    public static Observable<Pair<Boolean, Object>> getTeamList() throws Exception {
        return JMF_RestfulAdapter.getInterface().GetTeamList()
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * An empty name skips the request. Names are sent as passed, without trimming, so " " counts
     * as non-empty and is sent.
     */
    public static Observable<Pair<Boolean, Object>> createTeam(String name) throws Exception {
        if (name.equals("")) {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        return JMF_RestfulAdapter.getInterface().CreateTeam(name)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Requests one team by id through getInterface; an empty id yields the empty-JsonObject
     * failure.
     */
    public static Observable<Pair<Boolean, Object>> getTeamInfo(String teamId) throws Exception {
        if (teamId.equals("")) {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        return JMF_RestfulAdapter.getInterface().GetTeamInfo(teamId)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Builds a partial update where each option has a sentinel meaning leave unchanged, and only
     * options that differ from it go into the maps. The integer option goes in params1 and the
     * string options in params2, matching the two value types the interface call takes. Both maps
     * may be empty, and the call is still made.
     */
    public static Observable<Pair<Boolean, Object>> ModifyTeamInfo(String teamId, int maxSize, String joinOption, String domain, String noticeSet, int recycleBinPeriod) throws Exception {
        if (teamId.equals("")) {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        Map<String, Integer> params1 = new HashMap<>();
        Map<String, String> params2 = new HashMap<>();

        // For maxSize, -1 means no change, while 0 is a real value and is sent as volume 0.
        if (maxSize != -1) {
            params1.put("volume", maxSize);
        }
        // For the string options both null and the text "0" mean no change, so "0" itself can
        // never be sent; the null check comes first so equals is never called on null.
        if (joinOption != null && !joinOption.equals("0")) {
            params2.put("join_rule", joinOption);
        }
        if (domain != null && !domain.equals("0")) {
            params2.put("join_protect_domain", domain);
        }
        if (noticeSet != null && !noticeSet.equals("0")) {
            params2.put("flag_push", noticeSet);
        }
        // For recycleBinPeriod, 0 is the sentinel, so a period of 0 cannot be sent; other values
        // are turned into text, for example 30 becomes "30" under trash_option.
        if (recycleBinPeriod != 0) {
            params2.put("trash_option", recycleBinPeriod + "");
        }

        // Example: maxSize 10, joinOption "0", domain null, noticeSet "1" and recycleBinPeriod 30
        // give params1 {volume=10} and params2 {flag_push=1, trash_option=30}.
        return JMF_RestfulAdapter.getInterface().ModifyTeamInfo(teamId, params1, params2)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Deletes a team by id; an empty id skips the request. Mapping and error handling follow the
     * common pattern.
     */
    public static Observable<Pair<Boolean, Object>> deleteTeam(String teamId) throws Exception {
        if (teamId.equals("")) {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        return JMF_RestfulAdapter.getInterface().DeleteTeam(teamId)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Looks up a team and, unlike the other methods, builds its own error message from the HTTP
     * status instead of reading the error body.
     */
    public static Observable<Pair<Boolean, Object>> findTeam(String id) throws Exception {
        if (id.equals("")) {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        return JMF_RestfulAdapter.getInterface().FindTeam(id)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());

                    // Non-HTTP errors such as timeouts keep this default.
                    String errMsg = "Network Error";
                    if (err instanceof HttpException) {
                        HttpException exception = (HttpException) err;
                        // Status 403 becomes "403" and 404 becomes "404"; 500 and every other
                        // status keep "Network Error", so callers can tell apart only these two
                        // codes. For example a 401 emits Pair(false, "Network Error").
                        switch (exception.code()) {
                            case 403:
                                errMsg = "403";
                                break;
                            case 404:
                                errMsg = "404";
                                break;
                            case 500:
                                break;
                        }
                    }
                    // The error body is never read here, so for HTTP errors the server's "all"
                    // text does not reach the subscriber.
                    return Observable.just(new Pair<>(false, (Object) errMsg));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Requests to join the team with the given id through getInterface; an empty id skips the
     * request.
     */
    public static Observable<Pair<Boolean, Object>> joinTeam(String teamId) throws Exception {
        if (teamId.equals("")) {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        return JMF_RestfulAdapter.getInterface().JoinTeam(teamId)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Only teamId is checked; mail is passed on even when empty or null, since equals is never
     * called on it.
     */
    public static Observable<Pair<Boolean, Object>> joinTeamSendEmail(String teamId, String mail) throws Exception {
        if (teamId.equals("")) {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        return JMF_RestfulAdapter.getInterface().JoinTeamSendEmail(teamId, mail)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * One-argument overload that lists a team's members by calling the one-argument
     * GetTeamMemberList; the two-argument overload below calls the two-argument form.
     */
    public static Observable<Pair<Boolean, Object>> getTeamMemberList(String teamId) throws Exception {
        if (teamId.equals("")) {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        return JMF_RestfulAdapter.getInterface().GetTeamMemberList(teamId)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Both teamId and mail must be non-empty. Because of the || order, a null mail throws
     * NullPointerException only when teamId is non-empty.
     */
    public static Observable<Pair<Boolean, Object>> addTeamMember(String teamId, String mail) throws Exception {
        if (teamId.equals("") || mail.equals("")) {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        return JMF_RestfulAdapter.getInterface().AddTeamMember(teamId, mail)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Same argument checks as addTeamMember; the pair of ids goes to LeaveTeamMember and the
     * response is mapped by its "success" field.
     */
    public static Observable<Pair<Boolean, Object>> leaveTeamMember(String teamId, String mail) throws Exception {
        if (teamId.equals("") || mail.equals("")) {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        return JMF_RestfulAdapter.getInterface().LeaveTeamMember(teamId, mail)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Shares its name with the overload above but also takes memberId; Java picks between them by
     * argument count, and this one passes both ids to GetTeamMemberList.
     */
    public static Observable<Pair<Boolean, Object>> getTeamMemberList(String teamId, String memberId) throws Exception {
        if (teamId.equals("") || memberId.equals("")) {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        return JMF_RestfulAdapter.getInterface().GetTeamMemberList(teamId, memberId)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Both teamId and memberId must be non-empty before DeleteTeamMember is called.
     */
    public static Observable<Pair<Boolean, Object>> deleteTeamMember(String teamId, String memberId) throws Exception {
        if (teamId.equals("") || memberId.equals("")) {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        return JMF_RestfulAdapter.getInterface().DeleteTeamMember(teamId, memberId)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Needs a non-empty teamId and mail; on a failed "success" flag the payload is the server's
     * "all" text.
     */
    public static Observable<Pair<Boolean, Object>> reSendJoinMail(String teamId, String mail) throws Exception {
        if (teamId.equals("") || mail.equals("")) {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        return JMF_RestfulAdapter.getInterface().ReSendJoinMail(teamId, mail)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Passes teamId and memberId to WaitMemberConfirm after the usual non-empty checks.
     */
    public static Observable<Pair<Boolean, Object>> waitMemberConfirm(String teamId, String memberId) throws Exception {
        if (teamId.equals("") || memberId.equals("")) {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        return JMF_RestfulAdapter.getInterface().WaitMemberConfirm(teamId, memberId)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Fetches the root path data of a team; the payload on success is the whole response object.
     */
    public static Observable<Pair<Boolean, Object>> getRootPath(String teamId) throws Exception {
        if (teamId.equals("")) {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        return JMF_RestfulAdapter.getInterface().GetRootPath(teamId)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Convenience overload that forwards to the seven-argument form with an empty keyword, which
     * the builder below sends as keyword="".
     */
    public static Observable<Pair<Boolean, Object>> getFolderList(String teamId, String folderId, String sort, String limit, String offset, String parentId) throws Exception {
        return getFolderList(teamId, folderId, sort, limit, offset, parentId, "");
    }

    /**
     * Lists a folder's contents. teamId and folderId must be non-empty, and every optional
     * parameter is always present in the query map, with "" standing for not set.
     */
    public static Observable<Pair<Boolean, Object>> getFolderList(String teamId, String folderId, String sort, String limit, String offset, String parentId, String keyword) throws Exception {
        if (teamId.equals("") || folderId.equals("")) {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        Map<String, String> params = new HashMap<>();
        // Null and empty are treated alike and both become "". Example: sort null, limit "20",
        // offset "", parentId "7" and keyword null give {sort="", limit="20", offset="",
        // assort="7", keyword=""}.
        if (sort != null && sort.length() > 0) {
            params.put("sort", sort);
        } else {
            params.put("sort", "");
        }
        if (limit != null && limit.length() > 0) {
            params.put("limit", limit);
        } else {
            params.put("limit", "");
        }
        if (offset != null && offset.length() > 0) {
            params.put("offset", offset);
        } else {
            params.put("offset", "");
        }
        // parentId is sent under the key assort.
        if (parentId != null && parentId.length() > 0) {
            params.put("assort", parentId);
        } else {
            params.put("assort", "");
        }
        if (keyword != null && keyword.length() > 0) {
            params.put("keyword", keyword);
        } else {
            params.put("keyword", "");
        }

        return JMF_RestfulAdapter.getInterface().GetFolderList(teamId, folderId, params)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Creates folderName under currentId in the given team; all three must be non-empty, checked
     * left to right.
     */
    public static Observable<Pair<Boolean, Object>> createFolder(String teamId, String currentId, String folderName) throws Exception {
        if (teamId.equals("") || currentId.equals("") || folderName.equals(""))  {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        return JMF_RestfulAdapter.getInterface().CreateFolder(teamId, currentId, folderName)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Fetches details of one item by team and item id; both must be non-empty.
     */
    public static Observable<Pair<Boolean, Object>> getFileInfo(String teamId, String currentId) throws Exception {
        if (teamId.equals("") || currentId.equals(""))  {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        return JMF_RestfulAdapter.getInterface().GetFileInfo(teamId, currentId)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * The new name is sent as given; no extension or character checks happen here.
     */
    public static Observable<Pair<Boolean, Object>> modifyFileName(String teamId, String currentId, String newFileName) throws Exception {
        if (teamId.equals("") || currentId.equals("") || newFileName.equals(""))  {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        return JMF_RestfulAdapter.getInterface().ModifyFileName(teamId, currentId, newFileName)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Deletes one item by team and item id; an empty id in either position skips the request.
     */
    public static Observable<Pair<Boolean, Object>> deleteFile(String teamId, String currentId) throws Exception {
        if (teamId.equals("") || currentId.equals(""))  {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        return JMF_RestfulAdapter.getInterface().DeleteFile(teamId, currentId)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Downloads a file and writes it to disk within the same stream: the map step passes the
     * response body, saveRootPath, customName and progressListener to DiskUtils. Because of
     * subscribeOn(io), the disk write runs on the io scheduler rather than the subscriber's
     * thread.
     */
    public static Observable<Pair<Boolean, Object>> filedownload(String teamId, String currentId, String saveRootPath, String customName, DownloadProgressListener progressListener) throws Exception {
        if (teamId.equals("") || currentId.equals(""))  {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        return JMF_RestfulAdapter.getInterface().Filedownload(teamId, currentId)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(responseBody -> {
                    try {
                        // On success the payload is the String DiskUtils returns, not a JsonObject
                        // as in the other methods.
                        String realName = DiskUtils.saveInputStreamToDirectory(responseBody, saveRootPath, customName, progressListener);

                        return new Pair<>(true, (Object) realName);
                    } catch (IOException e) {
                        e.printStackTrace();

                        return new Pair<>(false, (Object) "Disk Save Error...");
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Uploads parts into parentId. The map does not read "success", so any response that arrives
     * is reported as Pair(true, response) and only request errors produce false. fileList is not
     * checked and is passed on as given.
     */
    public static Observable<Pair<Boolean, Object>> fileUpload(String teamId, String parentId, List<MultipartBody.Part> fileList) throws Exception {
        if (teamId.equals("") || parentId.equals(""))  {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        return JMF_RestfulAdapter.getInterface().FileUpload(teamId, parentId, fileList)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    // The emitted object is wrapped as it is, so callers must inspect it for a
                    // server-side failure themselves.
                    return new Pair<>(true, (Object) jsonObject);
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Copies sourceId to targetId within one team; like fileUpload, a received response always
     * counts as success whatever its content.
     */
    public static Observable<Pair<Boolean, Object>> copyTeamFile(String teamId, String sourceId, String targetId) throws Exception {
        if (teamId.equals("") || sourceId.equals("") || targetId.equals(""))  {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        return JMF_RestfulAdapter.getInterface().CopyTeamFile(teamId, sourceId, targetId)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    return new Pair<>(true, (Object) jsonObject);
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Moves sourceId to targetId within one team, with the same three non-empty checks and the
     * same always-success mapping as copyTeamFile.
     */
    public static Observable<Pair<Boolean, Object>> moveTeamFile(String teamId, String sourceId, String targetId) throws Exception {
        if (teamId.equals("") || sourceId.equals("") || targetId.equals(""))  {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        return JMF_RestfulAdapter.getInterface().MoveTeamFile(teamId, sourceId, targetId)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    return new Pair<>(true, (Object) jsonObject);
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Cross-team copy that also needs the target team; all four ids must be non-empty, checked
     * left to right.
     */
    public static Observable<Pair<Boolean, Object>> copyOtherTeamFile(String teamId, String sourceId, String targetTeamId, String targetId) throws Exception {
        if (teamId.equals("") || sourceId.equals("") || targetTeamId.equals("") || targetId.equals(""))  {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        return JMF_RestfulAdapter.getInterface().CopyOtherTeamFile(teamId, sourceId, targetTeamId, targetId)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    return new Pair<>(true, (Object) jsonObject);
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Cross-team move with the same checks as copyOtherTeamFile; only a request error yields a
     * false Pair.
     */
    public static Observable<Pair<Boolean, Object>> moveOtherTeamFile(String teamId, String sourceId, String targetTeamId, String targetId) throws Exception {
        if (teamId.equals("") || sourceId.equals("") || targetTeamId.equals("") || targetId.equals(""))  {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        return JMF_RestfulAdapter.getInterface().MoveOtherTeamFile(teamId, sourceId, targetTeamId, targetId)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    return new Pair<>(true, (Object) jsonObject);
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Lists trash items with the same optional-parameter rule as getFolderList, but only sort,
     * limit and offset; there is no assort or keyword key. For example limit null is sent as
     * limit="".
     */
    public static Observable<Pair<Boolean, Object>> getTrashList(String teamId, String sort, String limit, String offset) throws Exception {
        if (teamId.equals(""))  {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        Map<String, String> params = new HashMap<>();
        if (sort != null && sort.length() > 0) {
            params.put("sort", sort);
        } else {
            params.put("sort", "");
        }
        if (limit != null && limit.length() > 0) {
            params.put("limit", limit);
        } else {
            params.put("limit", "");
        }
        if (offset != null && offset.length() > 0) {
            params.put("offset", offset);
        } else {
            params.put("offset", "");
        }

        return JMF_RestfulAdapter.getInterface().GetTrashList(teamId, params)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Restores one trash entry; both ids must be non-empty, and any received response is reported
     * as success.
     */
    public static Observable<Pair<Boolean, Object>> trashRecovery(String teamId, String trashId) throws Exception {
        if (teamId.equals("") || trashId.equals(""))  {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        return JMF_RestfulAdapter.getInterface().TrashRecovery(teamId, trashId)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    return new Pair<>(true, (Object) jsonObject);
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Only teamId is checked, so an empty or null trashId is still sent; any received response is
     * reported as success.
     */
    public static Observable<Pair<Boolean, Object>> trashDelete(String teamId, String trashId) throws Exception {
        if (teamId.equals(""))  {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        return JMF_RestfulAdapter.getInterface().TrashDelete(teamId, trashId)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    return new Pair<>(true, (Object) jsonObject);
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Sends an access token and a server value to v10 TokenLogin; both must be non-empty, and a
     * null in either position reached by the checks throws.
     */
    public static Observable<Pair<Boolean, Object>> tokenLogin(String accessToken, String webServer) throws Exception {
        if (accessToken.equals("") || webServer.equals("")) {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        return JMF_RestfulAdapter.getV10Interface().TokenLogin(accessToken, webServer)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * No arguments and no early return; the v10 response becomes the success payload when its
     * "success" flag is true.
     */
    public static Observable<Pair<Boolean, Object>> checkToken() throws Exception {
        return JMF_RestfulAdapter.getV10Interface().CheckToken()
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Like checkToken, this always builds the v10 request and maps the response by its "success"
     * field.
     */
    public static Observable<Pair<Boolean, Object>> refreshToken() throws Exception {
        return JMF_RestfulAdapter.getV10Interface().RefreshToken()
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * The only method here that uses getNewInterface; id and password must be non-empty.
     */
    public static Observable<Pair<Boolean, Object>> login(String id, String password) throws Exception {
        if (id.equals("") || password.equals(""))  {
            return Observable.just(new Pair<>(false, new JsonObject()));
        }

        return JMF_RestfulAdapter.getNewInterface().Login(id, password)
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Calls Logout through getInterface with no arguments; a false "success" flag yields the
     * server's "all" text.
     */
    public static Observable<Pair<Boolean, Object>> logout() throws Exception {
        return JMF_RestfulAdapter.getInterface().Logout()
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Fetches home screen data with no arguments and no early return; the whole response is the
     * success payload.
     */
    public static Observable<Pair<Boolean, Object>> getHomeData() throws Exception {
        return JMF_RestfulAdapter.getInterface().GetHomeData()
                .retryWhen(new RetryWithDelay(2, 1000))
                .map(jsonObject -> {
                    if (jsonObject.get("success").getAsBoolean()) {
                        return new Pair<>(true, (Object) jsonObject);
                    } else {
                        return new Pair<>(false, (Object) jsonObject.get("all").getAsString());
                    }
                })
                .onErrorResumeNext(err -> {
                    err.printStackTrace();
                    Log.i("TESTTEST", err.toString());
                    return Observable.just(new Pair<>(false, (Object)getErrorMsg(err)));
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Returns the lower-cased text after the last dot: "Report.PDF" gives "pdf", "a.tar.gz" gives
     * "gz" and "name." gives "". A name with no dot gives the whole name lower-cased, because
     * lastIndexOf returns -1 and the substring starts at 0. toLowerCase uses the default locale,
     * and a null name throws NullPointerException.
     */
    private static String getExtension(String fileName) {
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
    }

    /**
     * Formats a byte count given as text into KB, MB or GB with steps of 1024. Float.parseFloat
     * throws NumberFormatException for non-numeric text and NullPointerException for null.
     */
    private static String sizeConverter(String fileSize) {
        Float size = Float.parseFloat(fileSize);

        String sizeTxt = "";
        // 1024 * 1024 * 1024 is 1073741824, which fits in an int, so the thresholds do not
        // overflow; each comparison converts them to float.
        if (size < 1024 * 1024) {
            String kiloByte = size/1024 + "KB";
            // KB values have no decimals and String.format rounds half up, so 1536 bytes is 1.5
            // and becomes "2KB", and 500 bytes becomes "0KB". Negative input also lands here, for
            // example "-2048" gives "-2KB".
            sizeTxt = String.format("%.0fKB", size / 1024);
        }
        else if (size < 1024 * 1024 * 1024) {
            String megaByte = size/1024/1024 + "MB";
            // 5242880 bytes gives "5.00MB"; String.format uses the default locale, so the decimal
            // separator may be a comma.
            sizeTxt = String.format("%.2fMB", size / 1024 / 1024);
        }
        else {
            String gigaByte = size/1024/1024/1024 + "GB";
            // Everything from 1073741824 bytes up is shown in GB, for example 3221225472 gives
            // "3.00GB"; float precision limits how exact very large sizes are.
            sizeTxt = String.format("%.2fGB", size / 1024 / 1024 / 1024);
        }

        return sizeTxt;
    }
}
