/*
 * Shows a generated PDF report inside a fragment, with a breadcrumb, a share button, an optional
 * report dialog and the reporting footer. The setters must be called before the view is created,
 * because create reads their fields once: they pick the breadcrumb text, show or hide the popup
 * button, choose which file is opened and decide which footer icon is highlighted. create builds
 * the layout, inserts a PagesView, then startPDF opens the file through getPDF and gives it to a
 * PDFPagesProvider. The report dialog calls back into download and delete.
 */
package com.bririno.janus.reporting;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.actions.RepositoryAction;
import com.bririno.janus.asynctask.AsyncGenerateReport;
import com.bririno.janus.content.OnClickTile;
import com.bririno.janus.content.Tile;
import com.bririno.janus.content.Tile2;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.dialog.ReportDialog;
import com.bririno.janus.model.JasperResource;
import com.bririno.janus.model.Report;
import com.bririno.janus.monitoring.MonitoringSuper;
import com.faac.jms.R;

import cx.hell.android.lib.pagesview.PagesView;
import cx.hell.android.lib.pdf.PDF;
import cx.hell.android.pdfview.Actions;
import cx.hell.android.pdfview.Bookmark;
import cx.hell.android.pdfview.Options;
import cx.hell.android.pdfview.PDFPagesProvider;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * Implements the dialog's button listener so the ReportDialog opened by openReportPopup can call
 * download and delete on this fragment.
 */
public class ReportingShowPdf extends MonitoringSuper implements ReportDialog.DialogButtonClickListener{
    /**
     * Footer function the screen was reached from; setFooterTile compares each footer tile against
     * it to choose the highlighted icon.
     */
    private OnClickTile.TileFunction parentTile;
    /**
     * First part is the group or schedule name, second the template or file name, e.g. group
     * "Sales" and template "Monthly" give "Sales > Monthly".
     */
    private static final String BREAD_CRUMP = "%s > %s";

    private List<Tile> tilesList = new ArrayList<>();
    private JasperResource group, template;
    private View view;
    private PagesView pagesView = null;
    private Actions actions = null;

    private Handler zoomHandler = null;
    private Handler pageHandler = null;

    private Runnable zoomRunnable = null;
    private Runnable pageRunnable = null;

    private boolean history = true;

    /**
     * Read from the "boxType" preference in create (default "2") and passed unchanged to every PDF
     * constructor in getPDF.
     */
    private int box = 2;
    
    private float[] gravity = {0.0f, -9.81f, 0.0f}; 
    private long gravityAge = 0; 

    /**
     * Starts as the default generated-report path; getPDF overwrites it with specialPath when that
     * is set and normalises it to the URI path, which startPDF then uses as the bookmark key.
     */
    private String filePath = AsyncGenerateReport.PDF_REPORT;
    /**
     * Path of an already stored report; when non-null it replaces the default path for display and
     * is the copy source when sharing a report.
     */
    private String specialPath = null;
    /**
     * When non-null it enables the popup button and supplies the schedule/file-name breadcrumb if
     * group or template is missing.
     */
    private Report report = null;

    public void setReport(Report report) {
        this.report = report;
    }

    /**
     * Delegates all view building to create and returns the view field that create fills in.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Keeps this fragment instance, and so the fields set through the setters, across
        // configuration changes.
        setRetainInstance(true);

        create(inflater);
        Timber.i("create view");
        return view;
    }

    @Override
    protected void create(LayoutInflater inflater) {
        // The root is later cast to RelativeLayout for addFooter, so the layout's root must be a
        // RelativeLayout.
        view = inflater.inflate(R.layout.reporting_report_view, null);

        modifyStatusBar(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "dashboard.create_report"));

        TextView breadCrump = view.findViewById(R.id.bread_crump);

        // Group and template take precedence; the report is used only when either of them is null,
        // and with neither set the breadcrumb keeps its layout text.
        if (group != null && template != null) {
            breadCrump.setText(String.format(BREAD_CRUMP, group.name, template.name));
        }
        else if (report != null) {
            String scheduleName = report.getScheduleName();
            // A schedule whose name equals the resource name of the async-execution string is
            // shown with that key's localized text instead of the raw name.
            String val = getActivity().getResources().getResourceName(R.string.janus_repository_async_execution);
            if(report.getScheduleName().equals(val)){
                scheduleName = LocalizationManager.getLocalizedValue(getActivity(), val);
            }
            breadCrump.setText(String.format(BREAD_CRUMP, scheduleName, report.getFileName()));
        }

        ImageButton openThirdPart = view.findViewById(R.id.open_third_part);
        openThirdPart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                senToThirdPartApplication();
            }
        });

        // The popup button only makes sense with a report to pass to ReportDialog, so without one
        // it is removed from the layout.
        if (report != null) {
            ImageButton popUp = view.findViewById(R.id.open_popup);
            popUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openReportPopup();
                }
            });
        } else {
            view.findViewById(R.id.open_popup).setVisibility(View.GONE);
        }

        // The viewer is created in code and added to the container; startPDF needs this field set
        // before it runs.
        pagesView = new PagesView(getActivity());
        ((RelativeLayout)view.findViewById(R.id.pdfview_container)).addView(pagesView);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        
        // A non-numeric stored value makes parseInt throw NumberFormatException here.
        box = Integer.parseInt(sp.getString("boxType", "2"));

        // When the PDF is invalid, startPDF only shows a toast and returns, leaving the viewer
        // without a pages provider.
        startPDF(sp);

        pagesView.setFocusable(true);
        pagesView.setFocusableInTouchMode(true);

        // The tile list must be built before addFooter and setFooterTile, which both iterate it.
        tilesList = Tile2.getTiles(Tile2.getReportingTileList(getActivity()));
        
        String footerTitle = LocalizationManager.getLocalizedValue(getActivity(), "dashboard.data_analysis");

        addFooter(tilesList, (RelativeLayout) view, this, footerTitle, R.color.footer_reporting_title, R.color.footer_reporting, R.drawable.arrow_footer_report);
        setFooterTile();
    }

    private void openReportPopup() {
        ReportDialog reportDialog = new ReportDialog(getActivity(), report, this);
        reportDialog.show();
    }

    private void openUsingThirdPartApplication() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(AsyncGenerateReport.PDF_REPORT);
        Uri uri = Uri.fromFile(file);

        if (file.exists()) {
            intent.setDataAndType(uri, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            try {
                startActivity(intent);
            }
            catch(ActivityNotFoundException e) {
                Toast.makeText(getActivity(),
                        "No Application Available to View PDF",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true only when the source exists and every byte was copied in 1024-byte chunks. The
     * destination is deleted first, so a missing source leaves no destination file, and any
     * exception, including a null path, yields false.
     */
    private static boolean copyFile(String inPath, String outPath) {
        File file = new File(outPath);
        if (file.exists()){
            file.delete();
        }
        try {
            file = new File(inPath);
            if (file.exists()) {
                InputStream in = null;
                OutputStream out = null;
                // The nested finally closes the output stream even when closing the input stream
                // throws.
                try {
                    in = new FileInputStream(inPath);
                    out = new FileOutputStream(outPath);

                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } finally {
                        if (out != null) {
                            out.close();
                        }
                    }
                }
            } else {
                return false;
            }
        }
        catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * With a report, the stored file is copied to the app directory under the report's file name
     * plus ".pdf" (e.g. "Q1" becomes "Q1.pdf") so the attachment carries that name. Without a
     * report, the default generated PDF is attached if it exists. On failure a localized error
     * dialog is shown and no chooser opens.
     */
    private void senToThirdPartApplication() {
        Intent intent = new Intent();
        boolean continueProc = false;
        if (report !=null){
            String localFilePath =  AsyncGenerateReport.JANUS_DIR_PATH + report.getFileName()+".pdf";
            if (! copyFile(specialPath, localFilePath) ) {
                ManageDialog.openDialog(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "reporting.error_sharing_report"), getActivity());
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(localFilePath)));
                continueProc = true;
            }
        } else {
            File file = new File(AsyncGenerateReport.PDF_REPORT);
            Uri uri = Uri.fromFile(file);
            if (!file.exists()) {
                ManageDialog.openDialog(LocalizationManager.getLocalizedValue(Objects.requireNonNull(getActivity()), "reporting.error_sharing_report"), getActivity());
            }else {
                intent.putExtra(Intent.EXTRA_STREAM,uri);
                continueProc = true;
            }
        }
        // continueProc is true only on branches that attached EXTRA_STREAM, so the send chooser
        // never opens without an attachment.
        if (continueProc){
            intent.setType("application/pdf");
            intent.setAction(Intent.ACTION_SEND);
            startActivity(Intent.createChooser(intent, "Send to"));
        }
    }

    public void setSpecialPath(String spPath) {
        specialPath = spPath;
    }

    /**
     * Footer tiles for report creation or reports get their highlighted icon only when they match
     * the parent tile; every other tile, including those two when they do not match, is set up by
     * OnClickTile.chooseFunction.
     */
    @Override
    protected void setFooterTile() {
        for(Tile tile : tilesList) {
            ImageButton btn = addFooterTile((ViewGroup) view, this, tile);
            if (tile.getFunction().equals(OnClickTile.TileFunction.REPORT_CREATION)
                    && getParentTile() == OnClickTile.TileFunction.REPORT_CREATION) {
                btn.setImageResource(R.drawable.icon_custom_reports_over);
            } else if (tile.getFunction().equals(OnClickTile.TileFunction.REPORTS)
                    && getParentTile() == OnClickTile.TileFunction.REPORTS) {
                btn.setImageResource(R.drawable.icon_reports_hover);
            }
            else {
                OnClickTile.chooseFunction(tile.getFunction(), tilesList, btn);
            }
        }
    }

    public void setGroup(JasperResource group) {
        this.group = group;
    }

    public void setTemplate(JasperResource template) {
        this.template = template;
    }

    private void startPDF(SharedPreferences sp) {

        // getPDF must run first: it fixes filePath, which the bookmark lookup below uses.
        PDF pdf = getPDF();

        if (!pdf.isValid()) {
            Timber.v("Invalid PDF");

            if(pdf.isInvalidPassword()) {
                Toast.makeText(getActivity(), "This file needs a password", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Invalid PDF file", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        Options.getColorMode(sp);
        // Missing preferences default to keeping images and rendering ahead.
        final boolean omitImages = sp.getBoolean("omitImages", false);
        final boolean renderAhead = sp.getBoolean("renderAhead", true);

        PDFPagesProvider ppp = new PDFPagesProvider(getActivity(), pdf, omitImages, renderAhead);

        pagesView.setPagesProvider(ppp);
        // The bookmark store is opened only long enough to set the start position for filePath,
        // then closed.
        Bookmark b = new Bookmark(Objects.requireNonNull(getActivity()).getApplicationContext()).open();
        pagesView.setStartBookmark(b, filePath);
        b.close();
        // Posting defers zoomWidth to the UI thread's queue, so it runs after create returns
        // rather than during view construction.
        pagesView.post(new Runnable() {
            @Override
            public void run() {
                pagesView.zoomWidth();
            }
        });
    }

    /**
     * Uri.fromFile builds a file-scheme URI, opened directly as a File. A content URI would be
     * opened read-only through the ContentResolver, with FileNotFoundException rethrown unchecked.
     * Any other scheme throws.
     */
    private PDF getPDF() {
        if ( specialPath!=null )
            filePath = specialPath;
        Uri uri = Uri.fromFile(new File(filePath));
        // Rewrites filePath to the URI's decoded path; startPDF later passes this value to the
        // bookmark lookup.
        filePath = uri.getPath();
        switch (uri.getScheme()) {
            case "file":
                return new PDF(new File(filePath), box);
            case "content":
                ContentResolver resolver = Objects.requireNonNull(getActivity()).getContentResolver();
                ParcelFileDescriptor parcelFileDescriptor;
                try {
                    parcelFileDescriptor = Objects.requireNonNull(resolver.openFileDescriptor(uri, "r"));
                } catch (FileNotFoundException e) {
                    throw new RuntimeException(e);
                }
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                return new PDF(fileDescriptor, box);
            default:
                throw new RuntimeException("don't know how to get filename from " + uri);
        }
    }

    /**
     * Requests the report's PDF from the configured server with the stored token; the listener
     * below only logs success.
     */
    @Override
    public void download(Report report) {
        RepositoryAction action = new RepositoryAction();

        String serverUrl = Utils.getServerUrl(Objects.requireNonNull(getActivity()));
        String token = Utils.getToken(getActivity());

        action.getReportPDF(
                getActivity(),
                serverUrl,
                token,
                report.getUrl(),
                token,
                report,
                getPDFDownloadListener());

        fragmentBackbutton = true;
    }

    /**
     * Leaves this screen by popping the back stack; no delete request is sent from here.
     */
    @Override
    public void delete(Report report) {
        Objects.requireNonNull(getFragmentManager()).popBackStack();
    }

    /**
     * Callbacks that show no loading UI and ignore errors; success is only logged.
     */
    private RepositoryAction.Listener getPDFDownloadListener() {
        return new RepositoryAction.Listener() {
            @Override
            public boolean showCustomizeLoading() {
                return false;
            }

            @Override
            public void showLoading() {

            }

            @Override
            public void hideLoading() {

            }

            @Override
            public void onActionSuccess(String result) {
                Timber.i("result!");
            }

            @Override
            public void onActionError() {

            }
        };
    }

    private OnClickTile.TileFunction getParentTile() {
        return parentTile;
    }

    public void setParentTile(OnClickTile.TileFunction parentTile) {
        this.parentTile = parentTile;
    }
}
