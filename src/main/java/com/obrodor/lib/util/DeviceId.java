/*
 * Keeps one device identifier in five places: a static field, shared preferences, a file in the
 * app's files directory, a hidden file on external storage and a System settings entry.
 * getDeviceId returns the first non-empty value in that order and writes it back to the persistent
 * places checked before it. It creates a new id only when every place is empty. refreshDeviceId
 * reads every place, picks one id, and rewrites each place that is empty or holds a different
 * value. Both public methods are synchronized on the class, so they never run at the same time.
 */
package com.obrodor.lib.util;

import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.obrodor.lib.AppContext;
import com.obrodor.lib.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * 设备识别码
 */
public class DeviceId {

    /**
     * Cached id. Once it is non-empty, getDeviceId returns it without touching storage.
     */
    private static String deviceId;

    public synchronized static String getDeviceId() {
        if (!TextUtils.isEmpty(deviceId)) {
            Logger.debug("DeviceId", "Get DeviceId From Memory");
            return deviceId;
        }
        // 尝试从SharedPreferences读取
        deviceId = PrefsUtils.getString("dsx_device_id", "");
        if (!TextUtils.isEmpty(deviceId)) {
            Logger.debug("DeviceId", "Get DeviceId From SP");
            return deviceId;
        }
        // 如果没有读取到, 再尝试从文件读取.
        deviceId = readInstallationId();
        if (!TextUtils.isEmpty(deviceId)) {
            Logger.debug("DeviceId", "Get DeviceId From Data Dir");
            PrefsUtils.putString("dsx_device_id", deviceId);
            return deviceId;
        }

        // 再从外部存储文件读取.
        deviceId = readExternalId();
        if (!TextUtils.isEmpty(deviceId)) {
            Logger.debug("DeviceId", "Get DeviceId From External Storage Dir");
            PrefsUtils.putString("dsx_device_id", deviceId);
            writeInstallationId(deviceId);
            return deviceId;
        }

        //最后系统设置
        deviceId = readSettingsId();
        if (!TextUtils.isEmpty(deviceId)) {
            Logger.debug("DeviceId", "Get DeviceId From System Settings");
            PrefsUtils.putString("dsx_device_id", deviceId);
            writeInstallationId(deviceId);
            writeExternalId(deviceId);
            return deviceId;
        }

        // 在SharedPreferences, 文件,外部存储文件,系统设置中都取不到时。生成新的UUID.
        deviceId = Digest.hash(UUID.randomUUID().toString());
        Logger.debug("DeviceId", "Get DeviceId From Init Create");
        PrefsUtils.putString("dsx_device_id", deviceId);
        writeInstallationId(deviceId);
        writeExternalId(deviceId);
        writeSettingsId(deviceId);
        return deviceId;
    }

    /**
     * 同步各来源中的设备id，缺失或不一致的来源写入统一的id
     */
    public synchronized static void refreshDeviceId() {
        // The chosen id is taken in this order: cached field, System settings, external file,
        // installation file, then preferences. The first non-empty value wins, and each later
        // source is compared against it.
        String localDeviceId = deviceId;
        String spDeviceId = PrefsUtils.getString("dsx_device_id", "");
        String installationDeviceId = readInstallationId();
        String externalDeviceId = readExternalId();
        String systemDeviceId = readSettingsId();

        // 检测是否所有来源都有id，如果没有，则说明需要同步到相应源
        boolean updateSystemId = TextUtils.isEmpty(systemDeviceId);
        if (!updateSystemId) {
            if (TextUtils.isEmpty(localDeviceId)) {
                localDeviceId = systemDeviceId;
            } else {
                if (!localDeviceId.equals(systemDeviceId))
                    updateSystemId = true;
            }
        }
        boolean updateExternalId = TextUtils.isEmpty(externalDeviceId);
        if (!updateExternalId) {
            if (TextUtils.isEmpty(localDeviceId)) {
                localDeviceId = externalDeviceId;
            } else {
                if (!localDeviceId.equals(externalDeviceId))
                    updateExternalId = true;
            }
        }
        boolean updateInstallationId = TextUtils.isEmpty(installationDeviceId);
        if (!updateInstallationId) {
            if (TextUtils.isEmpty(localDeviceId)) {
                localDeviceId = installationDeviceId;
            } else {
                if (!localDeviceId.equals(installationDeviceId))
                    updateInstallationId = true;
            }
        }
        boolean updateSpId = TextUtils.isEmpty(spDeviceId);
        if (!updateSpId) {
            if (TextUtils.isEmpty(localDeviceId)) {
                localDeviceId = spDeviceId;
            } else {
                if (!localDeviceId.equals(spDeviceId))
                    updateSpId = true;
            }
        }
        // 所有来源都没有id，生成新的
        if (TextUtils.isEmpty(localDeviceId)) {
            // The cached field changes only here. If the cache was empty and an id is found in
            // storage, the field stays empty, and a later getDeviceId reads preferences again.
            deviceId = Digest.hash(UUID.randomUUID().toString());
            localDeviceId = deviceId;
        }
        if (updateSpId)
            PrefsUtils.putString("dsx_device_id", localDeviceId);
        if (updateInstallationId)
            writeInstallationId(localDeviceId);
        if (updateExternalId)
            writeExternalId(localDeviceId);
        if (updateSystemId)
            writeSettingsId(localDeviceId);
    }

    /**
     * 读取安装id
     **/
    private static String readInstallationId() {
        // An empty or unreadable file gives null, so callers treat it the same as a missing file.
        File inst = new File(AppContext.get().getFilesDir(), "installation");
        if (inst.exists()) {
            try {
                String id = readFile(inst);
                if (TextUtils.isEmpty(id))
                    return null;
                return id;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 读取外部存储文件中的id
     */
    private static String readExternalId() {
        try {
            File sdcard = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath(), "System");
            // The folder is created even when only reading, so a read can leave an empty folder on
            // external storage.
            if (!sdcard.exists()) {
                sdcard.mkdirs();
            }

            // The name is a dot followed by Digest.hash of the package name, so each package has
            // its own hidden file. writeExternalId must build exactly the same name.
            String fileName = "." + Digest.hash(AppContext.get().getPackageName());
            File inst = new File(sdcard.getAbsolutePath(), fileName);
            if (inst.exists()) {
                String id = readFile(inst);
                if (TextUtils.isEmpty(id))
                    return null;
                return id;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 写入安装id
     */
    private static void writeInstallationId(String id) {
        File inst = new File(AppContext.get().getFilesDir(), "installation");
        try {
            writeFile(inst, id);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 写入外部存储文件
     */
    private static void writeExternalId(String id) {
        try {
            File sdcard = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath(), "System");
            if (!sdcard.exists()) {
                sdcard.mkdirs();
            }

            String fileName = "." + Digest.hash(AppContext.get().getPackageName());
            File inst = new File(sdcard.getAbsolutePath(), fileName);
            writeFile(inst, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            // The whole file is read into one buffer sized from its length and decoded with the
            // platform default charset, the same charset writeFile encodes with.
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            return new String(bytes);
        } finally {
            f.close();
        }
    }

    private static void writeFile(File installation, String id)
            throws IOException {
        if (installation == null)
            return;
        if (installation.exists()) {
            installation.delete();
        }
        installation.createNewFile();
        FileOutputStream out = new FileOutputStream(installation);
        try {
            out.write(id.getBytes());
        } finally {
            out.close();
        }

    }

    private static String readSettingsId() {
        try {
            // Below Android 6.0 the entry is read directly. From 6.0 on it is read only when the
            // app may write system settings; otherwise null is returned, as if the entry were
            // absent.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return Settings.System.getString(AppContext.get().getContentResolver(), "com_obrodor_dsx_uuid");
            } else {
                if (Settings.System.canWrite(AppContext.get())) {
                    return Settings.System.getString(AppContext.get().getContentResolver(), "com_obrodor_dsx_uuid");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void writeSettingsId(String id) {
        try {
            // This uses the same permission gate as readSettingsId. Without the permission the
            // write is skipped without error, so refreshDeviceId finds the entry empty and marks
            // it again on every call.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Settings.System.putString(AppContext.get().getContentResolver(), "com_obrodor_dsx_uuid", id);
            } else {
                if (Settings.System.canWrite(AppContext.get())) {
                    Settings.System.putString(AppContext.get().getContentResolver(), "com_obrodor_dsx_uuid", id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
