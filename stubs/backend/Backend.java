/*
 * In-process replacement for the app's own backend (its Cloud Functions cannot be had). It answers
 * each callable that services.Callables names from the call's input, the signed-in user (as the
 * callable's auth context would give it) and the Firestore replacement's state, as {result, data}.
 * Jobs are kept in job_info (their tags in job_tags), credits per user in credits, devices and
 * their notification tokens in device_info and notification_tokens, registered purchases in
 * purchases and user details in users. Search filters tags.json by the query; the credit packs
 * come from packs.json. The crawler that fills a job's results is not part of this replacement,
 * so a job stays working until it is cancelled or its document is changed.
 */
package backend;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Dispatches each callable by name to one handler and wraps what it returns under data, with
 * result OK; an unknown name throws. Every callable except search and the two device updates goes
 * through uid() first, so it fails without a signed-in user, and a user's first such call creates
 * a credits document with zero in every balance.
 */
@SuppressWarnings("unchecked")
public final class Backend {

    private static final List<String> RESULT_TYPES = Arrays.asList("csv", "xlsx", "json", "txt");
    private static final long JOB_TIME_LIMIT_MILLIS = 24 * 60 * 60 * 1000L;
    private static final int HASHTAG = 1, PLACE = 2;

    private Backend() {
    }

    /** The callable's answer, or an exception that fails the call. */
    public static Object answer(String callable, Map<String, Object> input) throws Exception {
        Object data;
        switch (callable) {
            case "jobstart-startJobCall":
                data = startJob(uid(), input);
                break;
            case "jobinfo-jobInfoCall":
                data = ownJob(uid(), input).getData();
                break;
            case "jobinfo-jobListCall":
                data = jobList(uid());
                break;
            case "jobinfo-jobCancelCall":
                data = cancelJob(uid(), input);
                break;
            case "jobresult-jobResultsCall":
                data = jobResult(uid(), input);
                break;
            case "search-falconSearchCall":
                data = search((String) input.get("query"));
                break;
            case "device-deviceInfoUpdateCall":
                data = updateDevice(input);
                break;
            case "device-notificationTokenUpdateCall":
                data = updateToken(input);
                break;
            case "purchase-purchasesInfoCall":
                uid();
                data = map("purchases", read("packs.json"));
                break;
            case "purchaseverify-purchaseRegisterCall":
                data = registerPurchase(uid(), input);
                break;
            case "userinfo-userInfoUpdateCall":
                data = updateUser(uid());
                break;
            default:
                throw new IllegalArgumentException("Unknown callable " + callable);
        }
        return map("result", "OK", "data", data);
    }

    /** The caller's uid; its first call also opens its credits account. */
    private static String uid() throws Exception {
        String uid = FirebaseAuth.getInstance().getUid();
        if (uid == null) {
            throw new IllegalStateException("The call needs a signed-in user");
        }
        DocumentReference credits = document("credits", uid);
        if (!get(credits).exists()) {
            credits.set(map("uid", uid, "availableCredits", 0, "pledgedCredits", 0, "usedCredits", 0,
                    "createdAt", now(), "updatedAt", now()));
        }
        return uid;
    }

    private static Map<String, Object> startJob(String uid, Map<String, Object> input) throws Exception {
        String jobId = UUID.randomUUID().toString();
        List<Object> filterNames = new ArrayList<>(), filterValues = new ArrayList<>();
        for (Map<String, Object> filter : list(input.get("filters"))) {
            filterNames.add(filter.get("filterName"));
            filterValues.add(filter.get("filterValue"));
        }
        Map<String, Object> job = map("uid", uid, "randomId", jobId, "jobName", input.get("jobName"),
                "isDone", false, "isCancelled", false, "isTimeout", false,
                "foundPreviously", 0, "foundSearch", 0, "totalOrder", input.get("mailCount"), "timeOut", JOB_TIME_LIMIT_MILLIS,
                "filterNames", filterNames, "filterValues", filterValues, "jobEndedAt", null,
                "createdAt", now(), "updatedAt", now());
        List<Map<String, Object>> tags = new ArrayList<>();
        for (Map<String, Object> tag : list(input.get("tag"))) {
            Map<String, Object> hashtag = (Map<String, Object>) tag.get("hashtag");
            Map<String, Object> place = (Map<String, Object>) tag.get("place");
            if (hashtag != null) {
                tags.add(map("tagId", hashtag.get("id"), "tagType", HASHTAG,
                        "hashtagName", hashtag.get("name"), "hashtagMediaCount", hashtag.get("media_count"), "createdAt", now()));
            } else if (place != null) {
                Map<String, Object> location = (Map<String, Object>) place.get("location");
                tags.add(map("tagId", location == null ? place.get("slug") : location.get("pk"), "tagType", PLACE,
                        "placeTitle", place.get("title"), "placeSlug", place.get("slug"),
                        "placeName", location == null ? null : location.get("name"), "createdAt", now()));
            }
        }
        document("job_tags", jobId).set(map("tags", tags));
        document("job_info", jobId).set(job);
        return job;
    }

    /** The user's jobs with their tags, newest first. */
    private static List<Map<String, Object>> jobList(String uid) throws Exception {
        List<Map<String, Object>> jobs = new ArrayList<>();
        for (DocumentSnapshot snapshot : FirebaseFirestore.getInstance().collection("job_info").get().getResult().getDocuments()) {
            Map<String, Object> job = snapshot.getData();
            if (uid.equals(job.get("uid"))) {
                job.put("tags", get(document("job_tags", snapshot.getId())).getData().get("tags"));
                jobs.add(job);
            }
        }
        jobs.sort((a, b) -> Long.compare((Long) b.get("createdAt"), (Long) a.get("createdAt")));
        return jobs;
    }

    private static Map<String, Object> cancelJob(String uid, Map<String, Object> input) throws Exception {
        Map<String, Object> job = ownJob(uid, input).getData();
        job.put("isCancelled", true);
        job.put("jobEndedAt", now());
        job.put("updatedAt", now());
        document("job_info", (String) input.get("jobId")).set(job);
        return job;
    }

    /** Where the job's results lie in Storage, in the asked format. */
    private static Map<String, Object> jobResult(String uid, Map<String, Object> input) throws Exception {
        String resultType = (String) input.get("resultType");
        if (!RESULT_TYPES.contains(resultType)) {
            throw new IllegalArgumentException("Unknown result type " + resultType);
        }
        ownJob(uid, input);
        return map("filePath", "results/" + uid + "/" + input.get("jobId") + "." + resultType, "resultType", resultType);
    }

    private static DocumentSnapshot ownJob(String uid, Map<String, Object> input) throws Exception {
        Object jobId = input.get("jobId");
        DocumentSnapshot job = jobId == null ? null : get(document("job_info", (String) jobId));
        if (job == null || !job.exists() || !uid.equals(job.getData().get("uid"))) {
            throw new IllegalArgumentException("Unknown job " + jobId);
        }
        return job;
    }

    /** Hashtags whose name, and places whose title or slug, hold the query. */
    private static List<Map<String, Object>> search(String query) throws IOException {
        String needle = query == null ? "" : query.toLowerCase(Locale.ROOT);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> tag : read("tags.json")) {
            Map<String, Object> hashtag = (Map<String, Object>) tag.get("hashtag");
            Map<String, Object> place = (Map<String, Object>) tag.get("place");
            String text = hashtag != null ? (String) hashtag.get("name") : place.get("title") + " " + place.get("slug");
            if (text.toLowerCase(Locale.ROOT).contains(needle)) {
                tag.put("position", found.size());
                tag.put("type", hashtag != null ? "hashtag" : "place");
                found.add(tag);
            }
        }
        return found;
    }

    private static Map<String, Object> updateDevice(Map<String, Object> input) throws Exception {
        DocumentReference reference = document("device_info", (String) input.get("deviceId"));
        Map<String, Object> device = get(reference).getData();
        if (device == null) {
            device = map("firstVersion", input.get("version"), "createdAt", now());
        }
        device.put("deviceId", input.get("deviceId"));
        device.put("signedInUser", input.get("signedInUser"));
        device.put("operatingSystem", input.get("operatingSystem"));
        device.put("deviceModel", input.get("deviceModel"));
        device.put("currentVersion", input.get("version"));
        device.put("updatedAt", now());
        reference.set(device);
        return device;
    }

    /** A token is kept only for a device whose info is registered. */
    private static Map<String, Object> updateToken(Map<String, Object> input) throws Exception {
        String deviceId = (String) input.get("deviceId");
        if (deviceId == null || !get(document("device_info", deviceId)).exists()) {
            throw new IllegalStateException("Device " + deviceId + " is not registered");
        }
        Map<String, Object> token = map("deviceId", deviceId, "osType", input.get("osType"), "token", input.get("token"),
                "invalid", input.get("invalid"), "createdAt", now(), "updatedAt", now());
        document("notification_tokens", deviceId).set(token);
        return token;
    }

    /** Adds the pack's credits once per purchase token. */
    private static Map<String, Object> registerPurchase(String uid, Map<String, Object> input) throws Exception {
        Map<String, Object> pack = null;
        for (Map<String, Object> candidate : read("packs.json")) {
            if (candidate.get("sku").equals(input.get("sku"))) {
                pack = candidate;
            }
        }
        String token = (String) input.get("token");
        if (pack == null || token == null || token.isEmpty()) {
            throw new IllegalArgumentException("Unknown purchase " + input.get("sku"));
        }
        DocumentReference purchase = document("purchases", token);
        if (!get(purchase).exists()) {
            purchase.set(map("uid", uid, "sku", pack.get("sku"), "token", token, "createdAt", now()));
            DocumentReference creditsReference = document("credits", uid);
            Map<String, Object> credits = get(creditsReference).getData();
            credits.put("availableCredits", ((Number) credits.get("availableCredits")).intValue() + ((Number) pack.get("credit")).intValue());
            credits.put("updatedAt", now());
            creditsReference.set(credits);
        }
        return new HashMap<>();
    }

    private static Map<String, Object> updateUser(String uid) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        document("users", uid).set(map("uid", uid, "email", user.getEmail(), "anonymous", user.isAnonymous(), "updatedAt", now()));
        return new HashMap<>();
    }

    private static DocumentReference document(String collection, String id) {
        return FirebaseFirestore.getInstance().collection(collection).document(id);
    }

    private static DocumentSnapshot get(DocumentReference reference) throws Exception {
        return reference.get().getResult();
    }

    private static List<Map<String, Object>> read(String resource) throws IOException {
        return new ObjectMapper().readValue(Backend.class.getResourceAsStream(resource), new TypeReference<List<Map<String, Object>>>() {
        });
    }

    private static List<Map<String, Object>> list(Object value) {
        return value == null ? new ArrayList<>() : (List<Map<String, Object>>) value;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static long now() {
        return System.currentTimeMillis();
    }
}
