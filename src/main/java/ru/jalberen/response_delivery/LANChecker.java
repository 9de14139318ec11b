/*
 * Checks SMB shared folders for response files left for LAN requests and passes each parsed file
 * to an IDeliveryCheckerCallback. It deletes each file the callback accepts, together with its
 * progress file. Check resolves each LAN receiver, lists its files through the lazily created
 * LANConnector and parses them with ContentParser. Every exception is reported through
 * sendErrorText, prefixed with the receiver's Samba path.
 */
package ru.jalberen.response_delivery;

import android.util.Log;

import java.io.InputStream;
import java.util.List;

import jcifs.CIFSContext;
import jcifs.smb.SmbFile;

import ru.jalberen.db.mc_object.McRequest;
import ru.jalberen.settings.IRemoteConnectSettings;
import ru.jalberen.settings.Receiver;
import ru.jalberen.settings.Receivers;
import ru.jalberen.settings.ReceiversListSettings;
import ru.jalberen.settings.SendSettings;
import ru.jalberen.utils.lan.LANConnector;

public class LANChecker implements IDeliveryChecker {

    private IRemoteConnectSettings lanCheckerSettings;
    private LANConnector lanConnector = null;

    public LANChecker(IRemoteConnectSettings lanCheckerSettings){
        setLanCheckerSettings(lanCheckerSettings);
    }

    /**
     * Creates the LANConnector on first use and reuses it for every later call on this checker.
     */
    protected LANConnector getLANConnector(){
        if(lanConnector != null) {
            return lanConnector;
        }

        lanConnector = new LANConnector();

        return lanConnector;
    }


    /**
     * Returns true only when at least one LAN request was checked and none threw. For example, a
     * list with no LAN requests returns false, and one failing receiver makes the call return
     * false while the other receivers are still checked.
     */
    @Override
    public boolean Check(List<McRequest> requests, IDeliveryCheckerCallback callback) {
        Receiver r;
        SmbFile[] fileList;

        boolean ret = true;
        // false unless at least one LAN request was checked
        boolean checked = false;

        Receivers rl = ReceiversListSettings.getReceivers();

        for(McRequest request : requests){
            if(request.getReceiverType() != SendSettings.EXPORT_TYPE_LAN){
                continue;
            }

            int index = ReceiversListSettings.hasAddress(rl, request.getReceiverValue());

            if(index >= 0){
                r = rl.get(index);
            } else {
                r = new Receiver(SendSettings.EXPORT_TYPE_LAN, request.getReceiverValue(), request.getReceiverValue(), false);
            }

            try {
                getLANConnector().getSmbContext();

                String[] exts = new String[] {".response", ".response.txt"};
                // A file ending in ".response.txt" is treated as an interpretation below; any
                // other match is a delivery.
                fileList = readFileList(r.getValue(), exts, r);

                if(fileList != null){
                    for (SmbFile f : fileList) {

                        // The stream is closed in finally even when parsing throws; that exception
                        // then ends this receiver's loop in the outer catch.
                        InputStream inputStream = f.getInputStream();

                        McResponseExamInfo info;
                        try {
                            info = ContentParser.readResponseFile(inputStream);
                        } finally {
                            inputStream.close();
                        }

                        // A file that parses to null is left in place and skipped.
                        if(info != null){
                            String fileName = f.getName().toLowerCase();
                            boolean isInterpretation = fileName.endsWith(".response.txt");
                            boolean delete = false;

                            if(!isInterpretation && callback.processDelivery(info)){
                                delete = true;
                            }

                            if(isInterpretation && callback.processInterpretation(info)){
                                delete = true;
                            }

                            // A file the callback rejects is kept and will be read again on the
                            // next check.
                            if(!delete){
                                continue;
                            }

                            // If this delete throws, the outer catch skips this receiver's
                            // remaining files.
                            f.delete();

                            try {
                                String fn = f.getCanonicalPath();

                                // For example, "a/x.response.txt" gives "a/x.txt_progress" and
                                // "a/x.response" gives "a/x.response_progress". Only the suffix
                                // at the end of the full path is replaced.
                                String suffix = isInterpretation ? ".response.txt" : ".response";
                                getLANConnector().deleteFile( fn.substring(0, fn.length() - suffix.length()) +
                                                                (isInterpretation ? ".txt_progress" : ".response_progress"), r);

                            } catch (Exception e){
                                // A failure removing the progress file is only reported; the
                                // response file is already gone, so the loop goes on.
                                sendErrorText(r, e, callback);
                            }
                        }
                    }
                }
                checked = true;
            } catch (Exception e){
                sendErrorText(r, e, callback);
                ret = false;
            }
        }
        return checked && ret;
    }

    /**
     * Delegates to the shared LANConnector, which filters the folder by the given extensions.
     */
    protected SmbFile[] readFileList(String folder, String[] exts, Receiver receiver) {
        return getLANConnector().readFileList(folder, exts, receiver);
    }

    protected CIFSContext getAuth(CIFSContext baseContext, Receiver receiver){
        return getLANConnector().getAuth(baseContext, receiver);
    }

    /**
     * Prints the stack trace, then sends the exception message plus a text starting with the
     * receiver's path from Receivers.getCorrectSambaPath, followed by the localized message and
     * the stack trace.
     */
    protected void sendErrorText(Receiver receiver, Exception e, IDeliveryCheckerCallback callback){
        e.printStackTrace();
        if(callback != null) {
            callback.onErrorText(e.getMessage(), Receivers.getCorrectSambaPath(receiver.getValue()) + ":" + "\n" + e.getLocalizedMessage() + "\n" + Log.getStackTraceString(e));
        }
    }

    public IRemoteConnectSettings getLanCheckerSettings() {
        return lanCheckerSettings;
    }

    public void setLanCheckerSettings(IRemoteConnectSettings lanCheckerSettings) {
        this.lanCheckerSettings = lanCheckerSettings;
    }

}
