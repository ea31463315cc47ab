/*
 * Maps URIs to integer codes by comparing their authority and path segments against patterns in
 * the order they were added; the first pattern with the same authority and segment count whose
 * segments all match wins. Each pattern path is split on "/" once when added, and every segment is
 * tagged literal, "#" or "*" so matching does no parsing. A URI with neither authority nor path
 * gets the constructor's default code, and any other unmatched URI gets -1.
 */
package app.log2;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class UriMatcher2 {
    private static final Pattern SEPARATOR = Pattern.compile("/");
    private int defaultCode;
    private List<UriMatchEntry> patterns;

    public UriMatcher2(int defaultCode) {
        this.defaultCode = defaultCode;
        this.patterns = new ArrayList<UriMatchEntry>(0);
    }

    public void addURI(String authority, String path, int code) {
        UriMatchEntry e = new UriMatchEntry(authority, code);
        // A null path registers a zero-segment pattern, which matches only URIs with this
        // authority and an empty path.
        if (path == null) {
            e.segmentCount = 0;
            e.segments = null;
            e.segmentTypes = null;
        } else {
            // A leading "/" yields an empty first segment, e.g. "/a/b" splits into "", "a", "b",
            // so its count 3 never equals the 2 path segments of such a URI.
            e.segments = SEPARATOR.split(path);
            e.segmentCount = e.segments.length;
            e.segmentTypes = new int[e.segmentCount];

            // 1: literal segment, 2: "#" (digits only), 3: "*" (any text)
            for (int i = 0; i < e.segmentCount; i++) {
                String seg = e.segments[i];
                if (seg.equals("#")) {
                    e.segmentTypes[i] = 2;
                } else if (seg.equals("*")) {
                    e.segmentTypes[i] = 3;
                } else {
                    e.segmentTypes[i] = 1;
                }
            }
        }
        this.patterns.add(e);
    }

    public int match(Uri uri) {
        final List<String> pathSegs = uri.getPathSegments();
        final int pathSegCount = pathSegs.size();
        // Checked before any pattern, so an authority-less URI with an empty path always gets
        // defaultCode.
        if (pathSegCount == 0 && uri.getAuthority() == null) {
            return defaultCode;
        }
        for (UriMatchEntry e : patterns) {
            if (!TextUtils.equals(e.authority, uri.getAuthority()) ||
                    e.segmentCount != pathSegCount) {
                continue;
            }

            boolean matched = true;
            for (int i = 0; i < pathSegCount; i++) {
                String seg = pathSegs.get(i);
                int segType = e.segmentTypes[i];
                // A "*" segment has no case, so matched keeps true from the previous segment and
                // any text is accepted there.
                switch (segType) {
                    case 1:
                        matched = TextUtils.equals(seg, e.segments[i]);
                        break;
                    case 2:
                        matched = TextUtils.isDigitsOnly(seg);
                        break;
                }

                if (matched == false) {
                    break;
                }
            }

            if (matched) {
                return e.code;
            }
        }
        return -1;
    }

    private static class UriMatchEntry {
        final String authority;
        final int code;
        String[] segments;
        int[] segmentTypes;
        int segmentCount;

        UriMatchEntry(String authority, int code) {
            this.authority = authority;
            this.code = code;
        }
    }
}
