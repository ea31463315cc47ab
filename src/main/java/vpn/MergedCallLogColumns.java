package vpn;

/**
 * Columns of the merged call log cursor built by CallLogStore.queryMergedCallLogs: the call_logs
 * columns in table order, then "actual_id", the row's _id in the table it came from.
 */
public final class MergedCallLogColumns {
    public static final String[] COLUMN_NAMES = {
            "_id",
            "number",
            "date",
            "duration",
            "type",
            "new",
            "name",
            "numbertype",
            "numberlabel",
            "phone_id",
            "call_division",
            "display_company_name",
            "call_id",
            "incoming_call_type",
            "call_identifier",
            "responder_resolved",
            "responder",
            "bad_network_detection_time",
            "actual_id",
    };

    private MergedCallLogColumns() {
    }
}
