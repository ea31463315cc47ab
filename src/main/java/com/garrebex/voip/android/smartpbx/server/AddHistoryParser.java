/*
 * Parses the XML reply to a call-history add request into a ParsedResponse. AbstractXmlParser
 * drives the callbacks, and only onElementEnd does work. It records the root element's name, plus
 * its text when the root is notLogin, and turns each response/records/record element into a
 * HistoryRecord keyed by its id. parse must be the entry point: it creates the result the
 * callbacks write into, runs the base parser, then validateRoot turns an error root, a notLogin
 * root, an unknown root or missing records into a WpbException.
 */
package com.garrebex.voip.android.smartpbx.server;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import app.ssl.BaseHttpResponse;
import app.log2.Logger;
import xml.parsing.AbstractXmlParser;

/**
 * 通話履歴追加レスポンス用XMLパーサ。
 * 
 */
public class AddHistoryParser extends AbstractXmlParser {

    /** 解析結果。 */
    private ParsedResponse result;

    /**
     * コンストラクタ。
     */
    public AddHistoryParser() {
        super();
    }

    @Override
    protected void onElementEnd(final ParsedElement element) {
        // Depth counts from the root: 1 is the root element and 3 is a grandchild of it. The
        // root's end event arrives after all its descendants, so rootName is set last.
        final int depth = getDepth();
        if (depth == 1) {
            // ROOT
            result.rootName = element.getName();
            // Only a notLogin root keeps its text, which validateRoot later compares with "true".
            if ("notLogin".equals(element.getName())) {
                result.rootValue = element.getText();
                return;
            }
        } else if (depth == 2) {
            // LV1
        } else if (depth == 3) {
            // ok or ng
            if (!"response".equals(getRoot().getName())
                    || !"records".equals(getParent().getName())
                    || !"record".equals(element.getName())) {
                // Only record elements nested as response, then records, then record are kept;
                // anything else at this depth is skipped.
                return;
            }

            // The id and result come from attributes and the value from the element text; a record
            // with id attribute 12, result attribute OK and text x gives id 12, resultCode OK and
            // value x.
            final String idStr = element.getAttribute("id");
            final String resultValue = element.getAttribute("result");
            final String value = element.getText();
            final HistoryRecord rec = new HistoryRecord();
            // An id that is absent or not a decimal long is logged and stored as -1.
            try {
                rec.id = Long.valueOf(idStr);
            } catch (NumberFormatException e) {
                Logger.e("AddHistoryParser", "", e);
                rec.id = -1;
            }
            rec.resultCode = resultValue;
            rec.value = value;
            // Records are keyed by id, so a later record with the same id replaces an earlier one;
            // all ids that failed to parse share key -1, and only the last of them survives.
            result.records.put(rec.id, rec);
        }
    }

    @Override
    protected void onElementStart(ParsedElement element) {
        // Start, text and document events need no handling because all data is read from the
        // finished element in onElementEnd.
        return;
    }

    @Override
    protected void onTextNode(ParsedElement element, String value, boolean isCData) {
        return;
    }

    @Override
    protected void onDocumentStart() {
        return;
    }

    @Override
    protected void onDocumentEnd() {
        return;
    }

    /**
     * xmlデータを解析する。
     * 
     * @param in
     *            InputStream
     * @param contentType
     *            HTTPレスポンスのContent-Type
     * @param charset
     *            HTTPレスポンスのcharset
     * @return ParsedResponse
     * @throws WpbException
     * @throws XmlPullParserException
     * @throws IOException
     */
    public ParsedResponse parse(InputStream in, String contentType, String charset)
            throws WpbException, IOException, XmlPullParserException {
        // A fresh result is made on each call and must exist before the callbacks run. Validation
        // waits until the whole document is read, since the root name is only known at the end.
        result = new ParsedResponse(contentType);
        super.parse(in);
        result.validateRoot();
        return result;
    }

    /**
     * 解析結果。
     * 
     * 
     */
    public class ParsedResponse extends BaseHttpResponse {

        /**
         * ルート要素の名前。
         */
        private String rootName = null;

        /**
         * ルート要素の値。
         */
        private String rootValue = null;

        /**
         * Records keyed by their id attribute; filled during parsing and checked for emptiness by
         * validateRoot.
         */
        private Map<Long, HistoryRecord> records = new HashMap<Long, HistoryRecord>();

        /**
         * コンストラクタ。
         * 
         * @param contentType
         *            HTTPレスポンスの Content-Type ヘッダー
         */
        public ParsedResponse(final String contentType) {
            super(contentType);
        }

        /**
         * ルート要素の妥当性チェック。
         * 
         * @throws WpbException
         *             "error"要素だった場合
         */
        private void validateRoot() throws WpbException {

            // 先頭の要素の名前
            if ("error".equals(rootName)) {
                // Checks run in order: error root, notLogin root, any root other than response,
                // and only then an empty record set. If no depth-1 end event was seen, rootName
                // stays null and falls into the unknown-root case.
                throw new WpbException(WpbException.ErrorCode.EC9062,
                        "Root element is \"error\".");
            } else if ("notLogin".equals(rootName)) {
                // The notLogin text is compared ignoring case, so True also gives EC9074; any
                // other text, including null, gives EC9071.
                if ("true".equalsIgnoreCase(rootValue)) {
                    throw new WpbException(WpbException.ErrorCode.EC9074,
                            "Root element is \"notLogin\" and value=[" + rootValue + "].");
                } else {
                    throw new WpbException(WpbException.ErrorCode.EC9071,
                            "Root element is \"notLogin\" and unknown value=[" + rootValue + "].");
                }
            } else if (!"response".equals(rootName)) {
                throw new WpbException(WpbException.ErrorCode.EC9071,
                        "Unknown root element(" + rootName + "). ");
            }

            // "record"要素が存在しない場合。
            if (records.isEmpty()) {
                // A response root with no matching record elements still fails here.
                throw new WpbException(WpbException.ErrorCode.EC9072,
                        "\"record\" element is not found or empty.");
            }

        }

        public List<HistoryRecord> getRecords() {
            // Returns a new list of the map's values, so changes to the list do not touch the
            // parsed map; the order follows HashMap iteration, not document order.
            return new ArrayList<HistoryRecord>(records.values());
        }

        /**
         * 文字列表現を返す。
         * 
         * @return 辞書配列の文字列表現
         */
        @Override
        public String toString() {
            final StringBuilder buf = new StringBuilder();
            buf.append("RootName=[");
            buf.append(rootName);
            buf.append(']');
            buf.append(",RootValue=[");
            buf.append(rootValue);
            buf.append(']');
            buf.append(",Records=[");
            buf.append(records);
            buf.append(']');
            return buf.toString();
        }

    }

    /**
     * One result row from the records list; its fields are set only by the enclosing parser.
     */
    public class HistoryRecord {

        /** ID */
        private long id;

        /** 結果コード */
        private String resultCode;

        /** value */
        private String value;

        /**
         * IDを取得する。
         * 
         * @return number
         */
        public long getId() {
            return id;
        }

        /**
         * 結果コードが成功(OK)ならtrue を返す。
         * 
         * @return true ならば成功、否ならば失敗。
         */
        public boolean isOk() {
            // The comparison ignores case, so ok or Ok also count as success; a null resultCode
            // gives false.
            return "OK".equalsIgnoreCase(resultCode);
        }

        /**
         * 文字列表現を返す。
         * 
         * @return 辞書の文字列表現
         */
        @Override
        public String toString() {
            final StringBuilder buf = new StringBuilder();
            buf.append("Id=[");
            buf.append(id);
            buf.append(']');
            buf.append(",Result=[");
            buf.append(resultCode);
            buf.append(']');
            buf.append(",Value=[");
            buf.append(value);
            buf.append(']');
            return buf.toString();
        }
    }

}
