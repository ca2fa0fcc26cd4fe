/*
 * Keeps a static map of sensor profiles parsed from a JSON profile list and picks one for a UAV by
 * its model and battery number. init makes sure a copy of the bundled asset exists in app-private
 * storage, then parses that copy and rebuilds the map. updateFromServer runs as a SimpleTask. It
 * compares the server's highest code with the stored version code and downloads the newer JSON. It
 * then overwrites the private file, stores the new code, and calls init on success to reload the
 * map. When no profile matches, getProfile returns a new profile named "default".
 */
package com.ralranix.agri.operation.base.util.xsense;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.xa.xdk.common.Res;
import com.ralranix.agri.common.utils.NetworkUtil;
import com.ralranix.agri.operation.R;
import com.ralranix.agri.operation.base.db.ProfileUtil;
import com.ralranix.agri.operation.base.model.uav.Uav;
import com.ralranix.agri.operation.base.model.uav.UavModelUtil;
import com.ralranix.agri.operation.base.model.uav.XSenseProfile;
import com.ralranix.agri.operation.base.model.uav.XSenseProfileList;
import com.ralranix.agri.operation.base.util.executor.SimpleTask;
import com.ralranix.agri.operation.base.util.kit.KitUtil;
import com.ralranix.agri.operation.session.util.JsonUtils;
import com.ralranix.cloud.Cloud;
import com.ralranix.cloud.firmware.CVSApi;
import com.ralranix.cloud.firmware.model.CVSCode;
import com.ralranix.cloud.firmware.model.CVSObject;
import com.ralranix.cloud.firmware.model.CVSResponseBean;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;

import retrofit2.Response;

public class XSenseProfileFactory {

    private static final String PROFILE_UUID = "73466BF6-469A-11E8-92B6-00163E000405";
    private static final String PROFILE_UUID_DEBUG = "9E40CE9C-4117-11E8-92B6-00163E000405";
    private static final String XSENSE_PROFILE_FILE_NAME = "xsense_profile_default.json";

    /**
     * Filled by init, read by getProfile and emptied by clear. Keys are lowercased profile names,
     * so getProfile builds its keys in lowercase too.
     */
    private static final HashMap<String, XSenseProfile> profileHash = new HashMap<>();

    private static String getCustomDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "dorravia" + File.separator
                + KitUtil.INSTANCE.getApp().getPackageName() + File.separator
                + "xsense";
    }

    private static String getCustomFilePath() {
        return getCustomDirectory() + File.separator + "xsense_profile_custom.json";
    }

    /**
     * Tries the key for the model and battery, then the key for the model alone, then falls back
     * to "default". For model "P40" and battery 3, it looks up "p40_tt3", then "p40". A battery of
     * 0 or less skips the battery key.
     */
    public static XSenseProfile getProfile(Uav uav, int battery) {
        try {
            String v = UavModelUtil.INSTANCE.getMajorModel(uav.getSn()).toLowerCase();
            // Any model not starting with "p" uses the p20 profiles.
            if (!v.startsWith("p")) v = "p20";
            // battery-specific profile first, then the model's own profile
            String key = battery > 0 ? v + "_tt" + battery : v;
            XSenseProfile profile = profileHash.get(key);
            if (profile == null) profile = profileHash.get(v);
            if (profile == null) {
                profile = new XSenseProfile();
                profile.setName("default");
            }
            return profile;
        } catch (Exception e) {
            e.printStackTrace();
        }
        XSenseProfile profile = new XSenseProfile();
        profile.setName("default");
        return profile;
    }

    public static void init(Context context) {
        // copy the bundled default profile into app storage if it is not there yet
        try {
            // openFileInput throws FileNotFoundException, which is an IOException, when the
            // private copy does not exist yet; that is what triggers the asset copy.
            FileInputStream inputStream = context.openFileInput(XSENSE_PROFILE_FILE_NAME);
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            // Copy failures are only logged; the read below then fails and is caught before the
            // map is cleared, so the map keeps its earlier contents.
            copyFileToData(context, XSENSE_PROFILE_FILE_NAME);
        }
        {
            Log.d("DEBUG", "version code: " + ProfileUtil.INSTANCE.getInt("XSENSE_PROFILE", "0", "VERSION_CODE", 0));
            FileInputStream inputStream = null;
            ByteArrayOutputStream outputStream = null;
            try {
                inputStream = context.openFileInput(XSENSE_PROFILE_FILE_NAME);
                outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int l = 0;
                while ((l = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, l);
                }
                // Parsing happens before the clear, so malformed JSON leaves the old map intact.
                XSenseProfileList profileList = JsonUtils.INSTANCE.getGson().fromJson(outputStream.toString(), XSenseProfileList.class);
                // From here on the map is rebuilt; if profiles is null, the loop throws after the
                // clear and leaves the map empty.
                profileHash.clear();
                for (XSenseProfile profile : profileList.profiles) {
                    if (profile.isValid()) {
                        // Profiles failing isValid are skipped; two names that differ only in case
                        // share a key, and the later one wins.
                        profileHash.put(profile.getName().toLowerCase(), profile);
                        Log.d("DEBUG", "add profile: " + profile.toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static void updateFromServer(Context context) {
        new SimpleTask<Boolean>() {
            @Override
            protected Boolean run() throws Exception {
                Log.d("DEBUG", "UPDATE XSENSE PROFILES FROM SERVER");
                // Throwing ends the task without running the download or the onSuccess reload.
                if (!NetworkUtil.isNetworkAvailable(KitUtil.INSTANCE.getApp())) {
                    throw new RuntimeException(Res.INSTANCE.getString(R.string.service_error_no_network));
                }
                CVSApi api = Cloud.INSTANCE.getCVS();
                // Defaults to 0 when no code has been stored, so any positive server code counts
                // as newer.
                int code = ProfileUtil.INSTANCE.getInt("XSENSE_PROFILE", "0", "VERSION_CODE", 0);
                String url = PROFILE_UUID;
                Response<CVSResponseBean<CVSCode>> codeRsp = api.getMaxCode(url).execute();
                if (!codeRsp.isSuccessful()) {
                    throw new RuntimeException("get max code fail, error code: " + codeRsp.code());
                }
                int newCode = codeRsp.body().data.cvs_code;
                // With a stored code of 5, a server code of 5 returns here with nothing fetched,
                // while a code of 6 fetches object 6.
                if (newCode <= code) {
                    return null;
                }
                Response<CVSResponseBean<CVSObject>> objectRsp = api.getObject(url, newCode).execute();
                if (!objectRsp.isSuccessful()) {
                    throw new RuntimeException("get object fail, error code: " + objectRsp.code());
                }
                CVSObject<String> object = objectRsp.body().data;
                String value = object.value;
                XSenseProfileList profileList = JsonUtils.INSTANCE.getGson().fromJson(value, XSenseProfileList.class);
                // Checked before writing, so a list without profiles never replaces the local
                // file.
                if (profileList.profiles == null) throw new RuntimeException("no profile");

                Log.d("DEBUG", "----------------xsense profiles ---------------");
                for(XSenseProfile pt: profileList.profiles) {
                    Log.d("DEBUG", pt.toString());
                }
                Log.d("DEBUG", "-----------------------------------------------");

                // MODE_PRIVATE overwrites the whole file that init reads.
                try (FileOutputStream inputStream = context.openFileOutput(XSENSE_PROFILE_FILE_NAME, Context.MODE_PRIVATE);
                     BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(inputStream));) {
                    writer.write(value);
                    writer.flush();
                }
                // The code is saved only after the file write succeeds, so a failed write keeps
                // the old code and a later update tries again.
                ProfileUtil.INSTANCE.putInt("XSENSE_PROFILE", "0", "VERSION_CODE", newCode);
                return true;
            }
        }.onSuccess(v ->{
            // Reloads the map from the file that was just written.
            init(context);
        }).start();
    }

    /**
     * Copies the asset of the same name into app-private storage in 4 KB chunks; any error is only
     * logged.
     */
    private static void copyFileToData(Context context, String fileName) {
        try {
            try (InputStream in = context.getAssets().open(fileName);
                 FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);) {
                byte[] buffer = new byte[4096];
                int l = 0;
                while ((l = in.read(buffer)) != -1) {
                    out.write(buffer, 0, l);
                }
                out.flush();
                if(in != null) {
                    in.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Until init runs again, getProfile returns only the "default" profile.
     */
    public static void clear() {
        profileHash.clear();
    }

}
