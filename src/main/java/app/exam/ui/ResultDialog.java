package app.exam.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import app.exam.ScoreReport;

import com.gallatec.scholarsinfojamb.R;
import com.qualera.db.Attempt;
import com.qualera.gen.AppUtils;

// Shows a saved attempt's report: the summary table, the topic scores and the score chart
public class ResultDialog {
    private Context context;
    private Attempt attempt;

    public ResultDialog(Context context, Attempt attempt) {
        this.context = context;
        this.attempt = attempt;
    }

    /**
     * Each call builds a new report, view and dialog from the attempt, so calling twice opens two
     * dialogs.
     */
    public void show(ScoreReport.ChartType chartType) {
        ScoreReport report = new ScoreReport(attempt);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_result, null, false);
        // The summary and topic tables are joined into one HTML page in that order.
        AppUtils.loadHtml(view.findViewById(R.id.summary_view), report.buildSummaryHtml() + report.buildTopicHtml());
        LinearLayout chartArea = view.findViewById(R.id.chart_area);
        chartArea.addView(report.createView(context, chartType));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.result_name);
        builder.setView(view);
        // With a null listener the Close button only dismisses the dialog.
        builder.setPositiveButton(R.string.close, null);
        builder.show();
    }
}
