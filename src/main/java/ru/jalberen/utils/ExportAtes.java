/*
 * Names the spoken audio notes kept beside exams (name, birth date, sex, comment), moves or
 * deletes them along with an exam, and gathers them with the ECG file into lists for archiving. It
 * also exports an exam through native code. Recording types 0 to 3 index the duration table and
 * select hint resources, and getNextRecordingType walks through them in that order. Audio names
 * start with the exam id when an exam is given and otherwise with the patient code, so notes
 * recorded before an exam exists are renamed once it does.
 */
package ru.jalberen.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import ru.jalberen.ECG.R;
import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.db.mc_object.McPatient;
import ru.jalberen.settings.AcqSettings;

public class ExportAtes {
	public final static short NAME_RECORDING = 0;
	public final static short BD_RECORDING = 1;
	public final static short SEX_RECORDING = 2;
	public final static short COMMENT_RECORDING = 3;

	private final static String AUDIO_EXT_3GPP = ".3gpp";
	private final static int MAX_DURATION_SHORT_MS = 3000;
	private final static int MAX_DURATION_DEF_MS = 5000;
	private final static int MAX_DURATION_LONG_MS = 10000;
	/**
	 * Indexed by recording type: name and birth date get 5000 ms, sex 3000 ms and comment 10000
	 * ms. The int constants fit in a short, so they box to Short.
	 */
	public final static Short[] audioRecordingDurations = { MAX_DURATION_DEF_MS, MAX_DURATION_DEF_MS, MAX_DURATION_SHORT_MS, MAX_DURATION_LONG_MS };
	public final static Short[] allAudioRecordingTypes = {NAME_RECORDING, BD_RECORDING, SEX_RECORDING, COMMENT_RECORDING};

	static {
		// Loaded once when the class initialises, so the native ExamExport is bound before export
		// runs.
		System.loadLibrary("common");
		System.loadLibrary("mc");
		System.loadLibrary("ecg");

	}

	public ExportAtes() {}

	/**
	 * Writes to a new unique ".ecg" name in the folder of the exam's own file. Null is returned
	 * when no name could be made, on an IOException, or when the native export reports failure.
	 */
	public File export(McExamine exam) {

		Boolean result = false;
		File file = null;

		try {
			String fileOutName = Common.getExportFileName(exam, ".ecg");

			if (fileOutName == null) return null;

			file = new File(exam.getFullFile().getParent(), fileOutName);

			result = this.ExamExport(exam,  file.getCanonicalPath());

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		if (!result) return null;


		return file;
	}

	//audio
	public static File getAudioFile(McPatient patient, McExamine exam, short recordingType){
		String nameFile;

		// Any type other than birth date, sex or comment falls back to the name file.
		if (recordingType == BD_RECORDING)
			nameFile = getBirthDateFile(patient, exam);
		else if (recordingType == SEX_RECORDING)
			nameFile = getSexFile(patient, exam);
		else if (recordingType == COMMENT_RECORDING)
			nameFile = getCommentFile(patient, exam);
		else
			nameFile = getNameFile(patient, exam);

		// For example, exam id 42 with BD_RECORDING gives "42_bd.3gpp" in the storage directory.
		return new File(AcqSettings.getStoragePath(), nameFile);
	}

	/**
	 * Renames an audio note after the ECG file while keeping its suffix and extension:
	 * "42_bd.3gpp" with "123.ecg" gives "123_bd.3gpp". Suffixes are checked in array order and the
	 * first one found past position 0 wins; names with none are returned unchanged.
	 */
	public static String getExtAudioFileName(String audioFile, String ecgFile) {
		final String[] endings = new String[] { "_ln", "_bd", "_com", "_sex"};


		String audioName = (new File(audioFile)).getName();
		for (String ending : endings) {
			int ind = audioName.lastIndexOf(ending);

			if (ind > 0) {
				String ecgName = (new File(ecgFile)).getName();
				return Common.extractFilename(ecgName)	+ ending + '.' + Common.extractFileExtension(audioName);
			}
		}
		return audioName;
	}


	//files to put into the archive
	public static void getAttachmentFiles(McExamine exam, String ecgFile, ArrayList<String> files, ArrayList<String> entryNames, String extension) {
		for (int type : allAudioRecordingTypes) {
			File fileAudio = getAudioFile(exam.getPatient(), exam, (short) type);
			if (fileAudio.exists()) {
				try {
					files.add(fileAudio.getCanonicalPath());
					String audioExt = getExtAudioFileName(fileAudio.getCanonicalPath(), ecgFile);
					entryNames.add(audioExt);
				} catch (IOException e) {
				}
			}
		}

		files.add(ecgFile);
		entryNames.add(Common.extractFilename((new File(ecgFile)).getName()) + extension);
	}

	public static String getNameFile(McPatient patient, McExamine exam){
		return getAudioFilePrefix(patient, exam) + "_ln" + AUDIO_EXT_3GPP;
	}
	public static String getBirthDateFile(McPatient patient, McExamine exam){
		return getAudioFilePrefix(patient, exam) + "_bd" + AUDIO_EXT_3GPP;
	}
	public static String getSexFile(McPatient patient, McExamine exam){
		return getAudioFilePrefix(patient, exam) + "_sex" + AUDIO_EXT_3GPP;
	}
	public static String getCommentFile(McPatient patient, McExamine exam){
		return getAudioFilePrefix(patient, exam) + "_com" + AUDIO_EXT_3GPP;
	}

	public static String getAudioFilePrefix(McPatient patient, McExamine exam){

		// "no" is used when neither an exam nor a patient is given.
		String nameprefix = "no";

		if (exam != null)
			nameprefix = exam.getID() + "";
		else if (patient != null)
			nameprefix = patient.getCode();


		return nameprefix + "";
	}

	public static Uri getRecordingHintUri(Context ctx, short recordingType) {
		String resName;
		//R.raw.name
		if (recordingType == NAME_RECORDING) resName = "name";
		else if (recordingType == BD_RECORDING) resName = "bd";
		else if (recordingType == SEX_RECORDING) resName = "sex";
		else resName = "comment";

		// Points at the raw resource by name; types map as in getRecordingHintID, and unknown
		// types give the comment hint.
		return Uri.parse("android.resource://" +  ctx.getPackageName() + "/raw/" + resName);
	}


	/**
	 * Types outside 0 to 3 throw ArrayIndexOutOfBoundsException.
	 */
	public static int getRecordingDuration(short recordingType){
		return audioRecordingDurations[recordingType];
	}

	/**
	 * Cycles name, birth date, sex, comment and back to name; unknown types also restart at name.
	 */
	public static short getNextRecordingType(short currRecType){
		if (currRecType == NAME_RECORDING) return BD_RECORDING;
		if (currRecType == BD_RECORDING) return SEX_RECORDING;
		if (currRecType == SEX_RECORDING) return COMMENT_RECORDING;

		return NAME_RECORDING;
	}

	public static int getRecordingHintID(short recordingType) {
		return (recordingType == NAME_RECORDING) ? R.raw.name
				:
				((recordingType == BD_RECORDING) ? R.raw.bd
						:
						((recordingType == SEX_RECORDING) ? R.raw.sex
								:
								R.raw.comment
						)
				);
	}

	/**
	 * Notes recorded under the patient code, with no exam, are renamed to the names that use the
	 * exam id.
	 */
	public static void audioMove2Exam(McPatient patient, McExamine exam) {
		//name recording
		File name = getAudioFile(patient, null, NAME_RECORDING);
		if (name.exists())
			name.renameTo(getAudioFile(patient, exam, NAME_RECORDING));

		File bd = getAudioFile(patient, null, ExportAtes.BD_RECORDING);
		if (bd.exists())
			bd.renameTo(getAudioFile(patient, exam, ExportAtes.BD_RECORDING));

		File sex = getAudioFile(patient, null, ExportAtes.SEX_RECORDING);
		if (sex.exists())
			sex.renameTo(getAudioFile(patient, exam, ExportAtes.SEX_RECORDING));

		File comm = getAudioFile(patient, null, ExportAtes.COMMENT_RECORDING);
		if (comm.exists())
			comm.renameTo(getAudioFile(patient, exam, ExportAtes.COMMENT_RECORDING));
	}

	/**
	 * Passing only the exam makes each name use the exam id; notes that do not exist are skipped.
	 */
	public static void deleteExamAudioFiles(McExamine exam) {
		//name recording
		File name = getAudioFile(null, exam, ExportAtes.NAME_RECORDING);
		if (name.exists())
			name.delete();

		File bd = getAudioFile(null, exam, ExportAtes.BD_RECORDING);
		if (bd.exists())
			bd.delete();

		File sex = getAudioFile(null, exam, ExportAtes.SEX_RECORDING);
		if (sex.exists())
			sex.delete();

		File comm = getAudioFile(null, exam, ExportAtes.COMMENT_RECORDING);
		if (comm.exists())
			comm.delete();
	}

	/**
     *						NATIVE
     */ 
	private native boolean ExamExport(McExamine exam, String binaryFile);


}
