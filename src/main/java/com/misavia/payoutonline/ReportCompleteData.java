package com.misavia.payoutonline;

import java.util.List;

/**
 * The payout report reply's "result" object: its rows are under result.result[].
 */
public class ReportCompleteData {
    private List<PayoutReportModel> result;

    public List<PayoutReportModel> getResult() {
        return result;
    }
}
