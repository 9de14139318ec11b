/*
 * Copies an exam to a shared folder reached through jcifs. doSend waits up to about three seconds
 * for the share, compresses the exam files into a .ecg_z archive, and writes the optional info
 * files and the archive to the share under names ending in _lck. It then renames each file to its
 * final name. Progress is reported in stages up to 100, and every share operation goes through one
 * lazily created LANConnector using the first receiver.
 */
package ru.jalberen.sender;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import jcifs.CIFSContext;
import jcifs.smb.SmbException;

import ru.jalberen.settings.IRemoteConnectSettings;
import ru.jalberen.settings.ProgramSettings;
import ru.jalberen.settings.Receiver;
import ru.jalberen.utils.Common;
import ru.jalberen.utils.ExportAtes;
import ru.jalberen.utils.lan.LANConnector;

public class LANSender extends SenderBaseImpl {
	private LANConnector lanConnector = null;

	public LANSender(Activity context, IRemoteConnectSettings connectSettings, boolean responseNeed, boolean interpretationNeed, String ext, int messageTag, Receiver... receivers) {
		super(context, connectSettings, responseNeed, interpretationNeed, ext, messageTag, receivers);
	}

	private LANConnector getLANConnector() {
		if (lanConnector != null) {
			return lanConnector;
		}
		lanConnector = new LANConnector();
		return lanConnector;
	}

	@Override
	protected boolean doSend(String... params) {
		File file = null;
		String filename = params[0];
		int stage = 0;
		try {
			getLANConnector();
			// ждём доступности общей папки, но не дольше 3 секунд
			long slc = System.currentTimeMillis();
			// The loop polls doCheck without pausing and moves on after three seconds whether or
			// not the share answered.
			while (!doCheck()) {
				long curTime = System.currentTimeMillis();
				if (curTime - slc > 3000) {
					break;
				}
			}

			ArrayList<String> filesName = new ArrayList<>();
			ArrayList<String> fEntryNames = new ArrayList<>();
			ExportAtes.getAttachmentFiles(examine, filename, filesName, fEntryNames, examExt);
			File inputFile = new File(filename);
			String ecgName = inputFile.getParentFile() + File.separator + Common.extractFilename(inputFile.getName()) + ".ecg_z";
			String infoResponseName = inputFile.getParentFile() + File.separator + Common.extractFilename(inputFile.getName()) + ".info_response";
			String infoTxtName = inputFile.getParentFile() + File.separator + Common.extractFilename(inputFile.getName()) + ".info_txt";

			if (!Common.compressFiles(ecgName, filesName, fEntryNames, this)) {
				return false;
			}

			String infoContent = "";
			if (responseNeed) {
				infoContent = getInfoContent(ecgName);
				// Java evaluates arguments left to right, so fromProgress gets the old stage and
				// toProgress the stage plus 20, which is also stored. With both info files the
				// ranges are 0-20 and 20-40, then 40-90 for the archive; with neither, the archive
				// gets 0-90.
				if (!copyContent(infoContent, infoResponseName + "_lck", stage, stage+=20)) {
					throw new IOException("error while create info file: " + infoResponseName + "_lck");
				}
			}
			onProgressStateChange(stage);
			if (interpretationNeed) {
				infoContent = getInfoContent(ecgName);
				if (!copyContent(infoContent, infoTxtName + "_lck", stage, stage+=20)) {
					throw new IOException("error while create interpretation info file: " + infoTxtName + "_lck");
				}
			}
			onProgressStateChange(stage);
			file = new File(ecgName);
			if (!copyFile(ecgName, ecgName + "_lck", stage, stage = 90)) {
				if (file.exists()) file.delete();
				return false;
			}
			onProgressStateChange(stage);
			// The local archive is removed once copied, so only the _lck copies on the share
			// remain to be renamed.
			if (file.exists()) file.delete();
			boolean renameToResult = true;
			// The short-circuit && stops renaming at the first failure, leaving later files with
			// their _lck names; the archive is renamed last.
			if (responseNeed) {
				renameToResult = renameToResult && renameTo(infoResponseName + "_lck", infoResponseName);
			}
			if (interpretationNeed) {
				renameToResult = renameToResult && renameTo(infoTxtName + "_lck", infoTxtName);
			}

			renameToResult = renameToResult && renameTo(ecgName + "_lck", ecgName);
			stage = 100;
			onProgressStateChange(stage);

			return renameToResult;
		} catch (Exception e) {
			// Any exception is reported, the local archive is removed, and the method returns
			// false.
			sendErrorText(e);
			if (file != null) {
				if (file.exists()) file.delete();
			}
		}

		return false;
	}

	protected void sendErrorText(Exception throwable) {
		throwable.printStackTrace();
		fireSenderText(throwable.getMessage(), true, messageTag, throwable.getLocalizedMessage() + "\n" + Log.getStackTraceString(throwable));
	}

	private boolean renameTo(String src, String dst) throws MalformedURLException, SmbException {
		Receiver receiver = receivers[0];
		return getLANConnector().renameTo(src, dst, receiver);
	}

	private CIFSContext getAuth(CIFSContext baseContext, Receiver receiver) {
		return getLANConnector().getAuth(baseContext, receiver);
	}

	private boolean doCheck() {
		try {
			Receiver receiver = receivers[0];
			return getLANConnector().doCheck(receiver);
		} catch (Exception exception) {
			sendErrorText(exception);
		}
		return false;
	}

	@Override
	protected String getFromValue() {
		return "file://" + ProgramSettings.getProgramID();
	}

	private boolean copyFile(String sourceFile, String targetFile, int fromProgress, int toProgress) throws IOException, InterruptedException {
		Receiver receiver = receivers[0];
		return getLANConnector().copyFile(sourceFile, targetFile, fromProgress, toProgress, receiver, this);
	}

	private boolean copyContent(String content, String targetFile, int fromProgress, int toProgress) throws IOException, InterruptedException {
		// Writing is refused when the local file named by the inherited filename field does not
		// exist.
		File outExchange = new File(filename);
		if (!outExchange.exists()) {
			return false;
		}
		Receiver receiver = receivers[0];
		return getLANConnector().copyContent(content, targetFile, fromProgress, toProgress, receiver,this);
	}

	@Override
	public boolean checkConnection() {
		// Always reports a connection; the share is polled in doSend instead.
		return true;
	}

}
