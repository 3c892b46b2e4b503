/*
 * Keeps one vehicle condition request per case in memory and saves it with Java serialization to a
 * file named from the case_id stored in preferences, so form data survives between screens and
 * restarts. getInstance must be called first, because it stores the application context that every
 * read and write uses to reach the preferences and the files directory. Reads go through
 * getVaVehicleConditionRequest and writes through writeVehicleRequestObject. Clearing replaces the
 * stored object with a blank string that later reads reject.
 */
package com.dalnetix.providerchina.utils;

import android.content.Context;
import android.util.Log;

import com.dalnetix.providerchina.beans.general.CarImageBean;
import com.dalnetix.providerchina.beans.requests.VehicleConditionRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class VcrfManager {
	/**
	 * Created eagerly, and both the instance and the cached request are static, so all callers
	 * share the same request.
	 */
	private static VcrfManager mVcrfManager = new VcrfManager();
	private static Context mContext;
	private String vcrfFileName = "vcrf.txt";

	private static VehicleConditionRequest vaVehicleConditionRequest;

	public static VcrfManager getInstance(Context context) {
		// Only the first context is kept, converted to the application context so that no activity
		// is held; later arguments are ignored.
		if (mContext == null) {
			mContext = context.getApplicationContext();
		}
		return mVcrfManager;
	}

	private VcrfManager() {
	}

	/**
	 * Every screen of the form edits the one request in memory, so a write keeps all their edits.
	 * It is read from the file for a case not yet in memory; when nothing readable is stored, it
	 * builds a new request for the current case_id with empty images and upload status.
	 */
	public VehicleConditionRequest getVaVehicleConditionRequest() {

		// Reloads when nothing is cached or when the cached request belongs to a different case
		// than the case_id now in preferences.
		if (vaVehicleConditionRequest == null || !PrefUtils.getSharedPrefString(mContext, "case_id").equals(vaVehicleConditionRequest.getCaseId()))
			vaVehicleConditionRequest = readVehicleRequestObject();
		if (vaVehicleConditionRequest == null) {
			vaVehicleConditionRequest = new VehicleConditionRequest();
			vaVehicleConditionRequest.setCaseId(PrefUtils.getSharedPrefString(mContext, "case_id"));
			vaVehicleConditionRequest.setCarImages(new CarImageBean());
			vaVehicleConditionRequest.setUploadedStatus(new VehicleConditionRequest.UploadedStatus());
		}
		return vaVehicleConditionRequest;

	}

	public void clearVehicleConditionRequestObject( ) {

		//serialize empty.
		vaVehicleConditionRequest = null;
		// Passing true writes the blank string, so the next read fails its cast, returns null, and
		// the getter builds a fresh request.
		writeVehicleRequestObject(true);
	}

	private VehicleConditionRequest readVehicleRequestObject() {

		// Deserialize the object
		VehicleConditionRequest request = null;
		ObjectInputStream in = null;
		try {
			File file = new File(mContext.getFilesDir(), "");
			// Each case has its own file; for example, case_id 123 gives 123-vcrf.txt in the app
			// files directory.
			file = new File(file, PrefUtils.getSharedPrefString(mContext, "case_id") + "-" + vcrfFileName);
			in = new ObjectInputStream(new FileInputStream(file));
			// A missing file, a bad stream or an object of another type all land in a catch below,
			// and the method then returns null.
			request = (VehicleConditionRequest) in.readObject();
			Log.v("found serialized object", request.toString());
			in.close();
			return request;

		} catch (StreamCorruptedException e) {
			e.printStackTrace();

		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		} catch (ClassNotFoundException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();

			}

		}

		return request;

	}

	public void writeVehicleRequestObject(boolean isReInit) {

		ObjectOutput out = null;
		try {

			File file = new File(mContext.getFilesDir(), "");
			file = new File(file, PrefUtils.getSharedPrefString(mContext, "case_id") + "-" + vcrfFileName);
			// Opening the stream truncates the file at once, so when the request is null and
			// nothing is written, the file holds only a stream header and a later read returns
			// null.
			out = new ObjectOutputStream(new FileOutputStream(file));
			if (isReInit) {// overwrite the stored request with a blank placeholder
				out.writeObject("");
				Lg.i("Write request", "blank object ->");

			} else {
				if (vaVehicleConditionRequest != null) {
					out.writeObject(vaVehicleConditionRequest);
					Lg.i("Write request", vaVehicleConditionRequest.toString() + " ->");

				}
				Lg.i("Write request", "Already blank");

			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();

			}

		}
	}

}
