/*
 * Strips advertising from captured Reddit JSON responses and cuts what remains down to
 * allow-listed fields. envelope first walks the whole response with collectAdvertisingIds to fill
 * the caller's adIds set. It then projects each response's data map key by key into feeds, posts,
 * comments and comment forests, dropping every node that isAd flags or whose post fullname is
 * already in adIds. Projection reads the set, so collection must finish first; a caller reusing
 * one set across calls keeps earlier ad ids excluded. Surviving parts are wrapped with their
 * requests and captureVersion 1, or null is returned when nothing survives.
 */
package com.dalvalor.indexrecord.parser.reddit;

import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RedditCaptureFilter {
    /**
     * Top-level post keys copied as-is by projectPost; content, authorInfo, subreddit, profile,
     * gallery, commentForest and crosspostRoot are left out because projectPost rebuilds them
     * separately.
     */
    private static final String[] POST_FIELDS = {
            "__typename", "id", "postTitle", "title", "createdAt", "editedAt", "permalink", "url",
            "score", "isScoreHidden", "commentCount", "crosspostCount", "postStats", "postStatsPrivate",
            "flair", "authorFlair", "authorCommunityBadge", "awardings", "isNsfw", "isSpoiler",
            "isArchived", "isLocked", "isSelfPost", "isStickied", "isRemoved", "removedByCategory",
            "distinguishedAs", "media", "outboundLink", "poll"
    };
    /**
     * Top-level comment keys copied as-is by projectComment; content and authorInfo are left out
     * because they are rebuilt by their own projections.
     */
    private static final String[] COMMENT_FIELDS = {
            "__typename", "id", "postId", "parentId", "createdAt", "editedAt", "permalink", "score",
            "isScoreHidden", "commentCount", "replyCount", "commentStats", "authorFlair",
            "authorCommunityBadge", "awardings", "isArchived", "isLocked", "isStickied",
            "isRemoved", "isAdminTakedown", "isOP", "removedByCategory", "distinguishedAs", "tombstone"
    };

    private RedditCaptureFilter() {
    }

    /**
     * Collects advertising post ids from the response, then keeps only the non-ad parts of it,
     * paired with the matching requests. Returns null when nothing is left.
     */
    public static JSONObject envelope(Object response, Object request, Set<String> adIds) throws JSONException {
        // Runs over the whole response before projecting, so an ad id found anywhere in a batch
        // already excludes matching posts in every response of this call.
        collectAdvertisingIds(response, adIds);
        if (response instanceof JSONArray) {
            JSONArray responses = (JSONArray) response;
            JSONArray kept = new JSONArray();
            JSONArray keptRequests = new JSONArray();
            for (int i = 0; i < responses.length(); i++) {
                JSONObject projected = projectResponse(responses.optJSONObject(i), adIds);
                if (projected != null) {
                    kept.put(projected);
                    // Requests stay index-aligned with kept responses: for responses [A, B, C]
                    // where B projects to null, the result is responses [A', C'] with requests
                    // [request 0, request 2]; a non-array request gives JSONObject.NULL for each.
                    keptRequests.put(request instanceof JSONArray ? ((JSONArray) request).opt(i) : JSONObject.NULL);
                }
            }
            return kept.length() == 0 ? null : new JSONObject()
                    .put("request", keptRequests)
                    .put("response", kept)
                    .put("captureVersion", 1);
        }
        // A response that is neither array nor object projects to null, so the method returns
        // null.
        JSONObject projected = projectResponse(response instanceof JSONObject ? (JSONObject) response : null, adIds);
        return projected == null ? null : new JSONObject()
                .put("request", request == null ? JSONObject.NULL : request)
                .put("response", projected)
                .put("captureVersion", 1);
    }

    /**
     * Normalizes an id to "prefix + base36 id", accepting both the short prefix and the
     * long "reddit_post_"/"reddit_comment_" form. Returns "" for anything else.
     */
    public static String fullname(String id, String prefix) {
        // Example: " Reddit_Post_AbC1 " with prefix "t3_" is trimmed and lowercased to
        // "reddit_post_abc1", stripped to "abc1", and returned as "t3_abc1".
        if (id == null) {
            return "";
        }
        String value = id.trim().toLowerCase(Locale.ROOT);
        // Any prefix other than "t3_" is paired with the comment long form.
        String longPrefix = prefix.equals("t3_") ? "reddit_post_" : "reddit_comment_";
        // The long form is tried first and at most one prefix is removed, so "t3_t3_x" keeps
        // "t3_x", fails the character check and yields "".
        if (value.startsWith(longPrefix)) {
            value = value.substring(longPrefix.length());
        } else if (value.startsWith(prefix)) {
            value = value.substring(prefix.length());
        }
        if (value.isEmpty()) {
            return "";
        }
        // Only lowercase letters and digits may remain; "t3_ab-c" yields "" because of the hyphen.
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z'))) {
                return "";
            }
        }
        return prefix + value;
    }

    public static void collectAdvertisingIds(Object value, Set<String> adIds) {
        collectAdvertisingIds(value, adIds, false, 0);
    }

    // Everything below an ad object or an ad container key is treated as an ad too.
    private static void collectAdvertisingIds(Object value, Set<String> adIds, boolean forceAd, int depth) {
        // Past 40 levels of nesting the walk stops, so deeper ad ids are never collected.
        if (depth > 40) {
            return;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                collectAdvertisingIds(array.opt(i), adIds, forceAd, depth + 1);
            }
            return;
        }
        if (!(value instanceof JSONObject)) {
            return;
        }
        JSONObject object = (JSONObject) value;
        // forceAd is inherited from an ad ancestor or an ad container key, so descendants count as
        // ads even without their own markers.
        boolean ad = forceAd || isAd(object);
        if (ad) {
            String[] keys = {"id", "postId", "groupId"};
            for (String key : keys) {
                String id = object.optString(key, "");
                // Only ids already in post form are collected; bare ids with no prefix and comment
                // ids are ignored.
                if (id.startsWith("t3_") || id.startsWith("reddit_post_")) {
                    String fullname = fullname(id, "t3_");
                    if (!fullname.isEmpty()) {
                        adIds.add(fullname);
                    }
                }
            }
            // Only the part before the first hyphen is kept: "t3_abc-123" becomes "t3_abc", which
            // normalizes to "t3_abc".
            String adInstanceId = object.optString("adInstanceId", "").split("-", 2)[0];
            if (adInstanceId.startsWith("t3_")) {
                String fullname = fullname(adInstanceId, "t3_");
                if (!fullname.isEmpty()) {
                    adIds.add(fullname);
                }
            }
        }
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Children of pdpCommentsAds, adPosts, adPost or adPayload are forced to ads even when
            // the object holding that key is not itself an ad.
            boolean childForcesAd = ad || key.equals("pdpCommentsAds")
                    || key.equals("adPosts") || key.equals("adPost") || key.equals("adPayload");
            collectAdvertisingIds(object.opt(key), adIds, childForcesAd, depth + 1);
        }
    }

    /**
     * An object is an ad if any one of three tests matches: an ad __typename, a promotion flag
     * that is Boolean true, or a present ad field.
     */
    public static boolean isAd(JSONObject object) {
        String type = object.optString("__typename", "");
        if (type.equals("AdPost") || type.equals("AdPayload") || type.equals("AdMetadataCell")) {
            return true;
        }
        String[] flags = {"isPromoted", "promoted", "isCreatedFromAdsUi", "isSponsored"};
        for (String flag : flags) {
            // Only a real Boolean true counts; the string "true" does not.
            if (Boolean.TRUE.equals(object.opt(flag))) {
                return true;
            }
        }
        String[] fields = {"adPayload", "adUrl", "adLinkUrl", "adInstanceId", "adsCorrelationId",
                "adEvents", "callToAction", "promotedCommunityPost"};
        for (String field : fields) {
            // Uses present, so adUrl "" or adEvents [] do not mark an ad, but callToAction "Shop"
            // does.
            if (present(object.opt(field))) {
                return true;
            }
        }
        return false;
    }

    // True for values that are neither missing, null, false, blank, empty nor zero.
    private static boolean present(Object value) {
        if (value == null || value == JSONObject.NULL || Boolean.FALSE.equals(value)) {
            return false;
        }
        if (value instanceof String) {
            return !((String) value).trim().isEmpty();
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).length() > 0;
        }
        if (value instanceof JSONObject) {
            return ((JSONObject) value).length() > 0;
        }
        // Numbers count unless they equal zero (0 and 0.0 both fail); any other non-null type,
        // such as Boolean true, counts.
        return !(value instanceof Number) || ((Number) value).doubleValue() != 0;
    }

    private static JSONObject projectResponse(JSONObject response, Set<String> adIds) throws JSONException {
        if (response == null) {
            return null;
        }
        // Only the data object is carried over; every other top-level key of the response is
        // dropped.
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            return null;
        }
        JSONObject result = new JSONObject();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = data.opt(key);
            Object projected = null;
            // The five named keys are matched by name whatever their __typename; other keys are
            // chosen by __typename, and arrays are sorted per record by projectRecords.
            if (key.equals("homeV3")) {
                projected = projectFeed(data.optJSONObject(key), adIds);
            } else if (key.equals("postInfoById")) {
                projected = projectPost(data.optJSONObject(key), adIds);
            } else if (key.equals("postsInfoByIds")) {
                projected = projectRecords(data.optJSONArray(key), adIds, Boolean.TRUE);
            } else if (key.equals("commentInfoById")) {
                projected = projectComment(data.optJSONObject(key), adIds);
            } else if (key.equals("commentsInfoByIds")) {
                projected = projectRecords(data.optJSONArray(key), adIds, Boolean.FALSE);
            } else if (value instanceof JSONObject) {
                JSONObject object = (JSONObject) value;
                String type = object.optString("__typename", "");
                if (type.equals("SubredditPost") || type.equals("ProfilePost")) {
                    projected = projectPost(object, adIds);
                } else if (type.equals("Comment")) {
                    projected = projectComment(object, adIds);
                } else if (type.equals("CommentForest")) {
                    projected = projectForest(object, adIds);
                }
            } else if (value instanceof JSONArray) {
                projected = projectRecords((JSONArray) value, adIds, null);
            }
            // Values of any other shape, or projections that come back null, leave their key out
            // of the result.
            if (projected != null) {
                result.put(key, projected);
            }
        }
        // A response with no surviving keys yields null, which envelope treats as dropped.
        return result.length() == 0 ? null : new JSONObject().put("data", result);
    }

    private static JSONObject projectFeed(JSONObject feed, Set<String> adIds) throws JSONException {
        if (feed == null) {
            return null;
        }
        JSONObject elements = feed.optJSONObject("elements");
        JSONArray edges = elements == null ? null : elements.optJSONArray("edges");
        if (edges == null) {
            return null;
        }
        JSONArray result = new JSONArray();
        for (int i = 0; i < edges.length(); i++) {
            JSONObject edge = edges.optJSONObject(i);
            JSONObject node = edge == null ? null : edge.optJSONObject("node");
            // A node flagged as an ad drops its whole edge, cells included.
            if (node == null || isAd(node)) {
                continue;
            }
            // The group id must normalize to a post fullname; for example "t3_abc" is kept unless
            // adIds holds it, while a missing or malformed groupId drops the edge.
            String groupId = fullname(node.optString("groupId", ""), "t3_");
            if (groupId.isEmpty() || adIds.contains(groupId)) {
                continue;
            }
            JSONArray cells = node.optJSONArray("cells");
            JSONArray kept = new JSONArray();
            if (cells != null) {
                for (int j = 0; j < cells.length(); j++) {
                    JSONObject cell = cells.optJSONObject(j);
                    if (cell == null || isAd(cell)) {
                        continue;
                    }
                    JSONObject projected = null;
                    // Only these eight cell types survive, each reduced to a few keys; any other
                    // type is dropped.
                    switch (cell.optString("__typename", "")) {
                        case "TitleCell":
                            projected = copy(cell, "__typename", "title");
                            break;
                        case "PreviewTextCell":
                            projected = copy(cell, "__typename", "text");
                            break;
                        case "MetadataCell":
                            projected = copy(cell, "__typename", "authorName", "createdAt",
                                    "detailsString", "detailsLink", "joinSubredditId", "statusIndicators");
                            break;
                        case "FlairCell":
                            projected = copy(cell, "__typename", "text");
                            break;
                        case "GalleryCell":
                            projected = copy(cell, "__typename", "pages");
                            break;
                        case "VideoCell":
                            projected = copy(cell, "__typename", "media");
                            break;
                        case "ImageCell":
                            projected = copy(cell, "__typename", "media");
                            break;
                        case "ActionCell":
                            projected = copy(cell, "__typename", "score", "isScoreHidden",
                                    "commentCount", "shareCount", "crosspostCount");
                            break;
                    }
                    if (projected != null) {
                        kept.put(projected);
                    }
                }
            }
            // Groups left with no cells are dropped; kept nodes are rebuilt with type CellGroup
            // and the normalized groupId, whatever the source node held.
            if (kept.length() > 0) {
                result.put(new JSONObject().put("node", new JSONObject()
                        .put("__typename", "CellGroup")
                        .put("groupId", groupId)
                        .put("cells", kept)));
            }
        }
        return result.length() == 0 ? null : new JSONObject().put("elements", new JSONObject().put("edges", result));
    }

    // expectedPosts: TRUE for posts only, FALSE for comments only, null to decide by __typename.
    private static JSONArray projectRecords(JSONArray records, Set<String> adIds, Boolean expectedPosts) throws JSONException {
        if (records == null) {
            return null;
        }
        JSONArray result = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            if (record == null) {
                continue;
            }
            String type = record.optString("__typename", "");
            JSONObject projected = null;
            // TRUE sends every record to projectPost, but projectPost still rejects records whose
            // non-empty __typename is not a post type; FALSE does the same with projectComment.
            if (Boolean.TRUE.equals(expectedPosts)
                    || (expectedPosts == null && (type.equals("SubredditPost") || type.equals("ProfilePost")))) {
                projected = projectPost(record, adIds);
            } else if (Boolean.FALSE.equals(expectedPosts)
                    || (expectedPosts == null && type.equals("Comment"))) {
                projected = projectComment(record, adIds);
            }
            if (projected != null) {
                result.put(projected);
            }
        }
        // An empty result returns null, so the caller omits the key.
        return result.length() == 0 ? null : result;
    }

    private static JSONObject projectPost(JSONObject post, Set<String> adIds) throws JSONException {
        return projectPost(post, adIds, 0);
    }

    private static JSONObject projectPost(JSONObject post, Set<String> adIds, int depth) throws JSONException {
        // The depth limit of 8 bounds chains of crosspostRoot, each of which recurses with depth +
        // 1.
        if (depth > 8 || post == null || isAd(post)) {
            return null;
        }
        String id = fullname(post.optString("id", ""), "t3_");
        String type = post.optString("__typename", "");
        // A missing __typename is accepted; any type other than the two post types is rejected.
        if (id.isEmpty() || adIds.contains(id) || !(type.isEmpty()
                || type.equals("SubredditPost") || type.equals("ProfilePost"))) {
            return null;
        }
        // A ProfilePost must carry at least one substantive field as judged by hasAny, else it is
        // dropped.
        if (type.equals("ProfilePost") && !hasAny(post, "authorInfo", "createdAt", "permalink", "content",
                "media", "gallery", "score", "commentCount", "commentForest")) {
            return null;
        }
        JSONObject object = copy(post, POST_FIELDS);
        add(object, "content", projectContent(post.optJSONObject("content")));
        add(object, "authorInfo", projectAuthor(post.optJSONObject("authorInfo")));
        add(object, "subreddit", copyNullable(post.optJSONObject("subreddit"), "__typename", "id", "name", "prefixedName", "title"));
        add(object, "profile", copyNullable(post.optJSONObject("profile"), "__typename", "id", "name"));
        add(object, "gallery", projectGallery(post.optJSONObject("gallery")));
        add(object, "commentForest", projectForest(post.optJSONObject("commentForest"), adIds));
        add(object, "crosspostRoot", projectPost(post.optJSONObject("crosspostRoot"), adIds, depth + 1));
        // Keep the post only if it carries something besides its id and type.
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A key holding JSON null does not count, so {id, __typename, title: null} projects to
            // null.
            if (!key.equals("id") && !key.equals("__typename") && object.opt(key) != JSONObject.NULL) {
                return object;
            }
        }
        return null;
    }

    private static JSONObject projectForest(JSONObject forest, Set<String> adIds) throws JSONException {
        if (forest == null) {
            return null;
        }
        String postId = fullname(forest.optString("postId", ""), "t3_");
        // Forests belonging to a known ad post are dropped whole.
        if (adIds.contains(postId)) {
            return null;
        }
        JSONObject object = copy(forest, "__typename", "postId", "appliedSort", "pageInfo");
        JSONArray trees = forest.optJSONArray("trees");
        JSONArray keptTrees = new JSONArray();
        if (trees != null) {
            for (int i = 0; i < trees.length(); i++) {
                JSONObject tree = trees.optJSONObject(i);
                if (tree == null || isAd(tree)) {
                    continue;
                }
                JSONObject node = projectComment(tree.optJSONObject("node"), adIds);
                JSONObject more = tree.optJSONObject("more");
                // A tree is kept if its comment survives or it has a more object; when the comment
                // was dropped its node is written as JSONObject.NULL, keeping the pagination
                // entry.
                if (node != null || more != null) {
                    keptTrees.put(copy(tree, "parentId", "depth", "childCount", "more")
                            .put("node", node == null ? JSONObject.NULL : node));
                }
            }
        }
        // Null only when there was no trees array and none of the four header keys existed; a
        // trees array that filters down to empty still yields the forest with an empty trees list.
        return trees == null && keptTrees.length() == 0 && object.length() == 0 ? null : object.put("trees", keptTrees);
    }

    private static JSONObject projectComment(JSONObject comment, Set<String> adIds) throws JSONException {
        // The id must normalize to a t1_ fullname, or the comment is dropped.
        if (comment == null || isAd(comment) || fullname(comment.optString("id", ""), "t1_").isEmpty()) {
            return null;
        }
        String type = comment.optString("__typename", "");
        if (!type.isEmpty() && !type.equals("Comment")) {
            return null;
        }
        String postId = fullname(comment.optString("postId", ""), "t3_");
        // Comments under a known ad post are dropped; comments with no usable postId are kept.
        if (!postId.isEmpty() && adIds.contains(postId)) {
            return null;
        }
        JSONObject object = copy(comment, COMMENT_FIELDS);
        add(object, "content", projectContent(comment.optJSONObject("content")));
        add(object, "authorInfo", projectAuthor(comment.optJSONObject("authorInfo")));
        return object;
    }

    private static JSONObject projectGallery(JSONObject gallery) throws JSONException {
        if (gallery == null) {
            return null;
        }
        JSONArray items = gallery.optJSONArray("items");
        JSONArray kept = new JSONArray();
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item == null || isAd(item)) {
                    continue;
                }
                JSONObject object = copy(item, "__typename", "id", "caption", "media", "outboundUrl");
                kept.put(object);
            }
        }
        // Null when no item survives, so projectPost leaves the gallery key out.
        return kept.length() == 0 ? null : new JSONObject().put("items", kept);
    }

    private static JSONObject projectContent(JSONObject content) throws JSONException {
        return copyNullable(content, "markdown", "html", "preview", "richtext", "richtextMedia", "typeHint");
    }

    private static JSONObject projectAuthor(JSONObject author) throws JSONException {
        if (author == null) {
            return null;
        }
        JSONObject object = copy(author, "__typename", "id", "name", "iconSmall", "snoovatarIcon");
        JSONObject attributes = author.optJSONObject("attributes");
        if (attributes != null) {
            // Author attributes are reduced to the handle info and verification status.
            add(object, "attributes", copy(attributes, "redditHandleInfo", "verificationStatus"));
        }
        return object;
    }

    /**
     * Skips null projections so that an absent part leaves no key rather than an explicit null.
     */
    private static void add(JSONObject target, String key, Object value) throws JSONException {
        if (value != null) {
            target.put(key, value);
        }
    }

    private static boolean hasAny(JSONObject object, String... keys) {
        for (String key : keys) {
            Object value = object.opt(key);
            // Unlike present, any Number counts here, so a score of 0 is enough to keep a
            // ProfilePost.
            if (value instanceof Number || Boolean.TRUE.equals(value) || present(value)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject copyNullable(JSONObject source, String... keys) throws JSONException {
        return source == null ? null : copy(source, keys);
    }

    private static JSONObject copy(JSONObject source, String... keys) throws JSONException {
        JSONObject result = new JSONObject();
        for (String key : keys) {
            // has() is true for keys holding JSON null, so those are copied as NULL, while missing
            // keys stay missing.
            if (source.has(key)) {
                result.put(key, source.opt(key));
            }
        }
        return result;
    }
}
