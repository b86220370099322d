/*
 * Drives a firmware update of a left/right earphone over SPP. selectFile loads one image, or every
 * image in a zip, into a left or right slot; onResume starts AutoCheckConnect, whose poll calls
 * connectSPP to open a DevObjSPP. startOta checks link, images, battery, versions and pairing
 * status, then runs otaing on a new thread, which flashes the earbud on the link, in a pair hands
 * over and flashes the other, and reboots. A second thread reports progress every 150 ms from
 * shared fields. An IOException during doOTA or otaing drops the link and restarts the search
 * through onResume.
 */
package com.valnelor.earphonesetup.ota.t5;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.jalbetix.ota.ReadImageFile;
import com.jalbetix.ota.cmd_const.GRS_STATUS;
import com.jalbetix.ota.util.Utils;
import com.valnelor.base.MyApplication;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.earphonesetup.ota.OTAListener;
import com.valnelor.earphonesetup.ota.OTAPresenter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class T5OTAPresenter extends OTAPresenter {
    /**
     * Filled by selectFile and unzip; a later image for the same side replaces an earlier one, and
     * nothing clears these between selections.
     */
    ReadImageFile _rif_left, _rif_right;
    DevObjSPP _devObjSpp;
    /**
     * Volatile because the OTA thread and onDestroy write it while the progress thread loops on
     * it.
     */
    volatile boolean _isReportProgress = false;
    /**
     * Stays -1 unless flashing reached its end; the finally in otaing reports onFinishOTA only
     * when it was set.
     */
    double _duration = -1;
    /**
     * Denominator of the progress percentage, set in doOTA from the images the pairing status
     * needs.
     */
    int _total_byte_count = 0;
    /**
     * Bytes of the first flashed image, added to the current count so progress continues: left
     * 100000 and right 120000 give a total of 220000, and with 60000 of the right loaded
     * (100000+60000)*100/220000 = 72.
     */
    int _first_image_byte_count = 0;
    int _ota_result_code = R.string.ota_ok;
    /**
     * _is_grs marks a pair, _is_left that the first side flashed was left, and the two ok flags
     * which images finished; the catch in otaing picks its message from these.
     */
    boolean _is_grs = false, _is_left = false, _is_l_ota_ok = false, _is_r_ota_ok = false;
    /**
     * Built once per presenter; each checkBTState call runs this same object on a new thread.
     */
    protected AutoCheckConnect _autoCheckConnect = new AutoCheckConnect(this);


    public T5OTAPresenter(OTAListener listener, Devicebind earphone) {
        super(listener);
        this.earphone = earphone;
    }

    @Override
    protected void onDestroy() {
        // Cleared first so the running threads, which check listener before each callback, stop
        // reporting.
        listener = null;
        Log.e("T5OTA", "t5ota onDestroy");
        _isReportProgress = false;
        try {
            if (_devObjSpp != null)
                _devObjSpp.close();
            _devObjSpp = null;
        } catch (Exception e) {
            Log.e("T5OTA", e.getMessage(), e);
        }
    }

    @Override
    public boolean isConnected() {
        if (_devObjSpp == null) {
            return false;
        }
        try {
            // Sends a real query over the link; an Unknow reply or any exception gives false.
            return _devObjSpp.send_OTA_CMD_GET_GRS_STATUS() != GRS_STATUS.Unknow;
        } catch (Exception e) {
            Log.e("T5OTA", e.getMessage(), e);
        }

        return false;
    }


    @Override
    protected void onPause() {

        super.onPause();
        // Stops the poll at its next check and keeps checkBTState from starting another thread.
        this._autoCheckConnect.isConnecting = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            boolean isConnect = isConnected();
            Log.i("OTAPresenter", "isConnected=" + isConnect);
            if (!isConnect) {
                // Reset so polling can run again after a pause or a dropped link.
                _autoCheckConnect.isConnecting = false;
                _autoCheckConnect.checkBTState();

            }
        } catch (Exception ex) {
            Log.e("OTAPresenter", ex.getMessage(), ex);
        }
    }

    @Override
    public void startOta(String file) {
        // On failure selectFile has already notified the listener.
        if (selectFile(file))
            doOTA();      //升级
    }

    /**
     * The checks run on the caller's thread, and each failure reports code 1 and returns before
     * any thread starts.
     */
    private void doOTA() {
        try {

            if (_devObjSpp == null) {
                _isReportProgress = false;
                if (listener != null) {
                    listener.onError(1, MyApplication.getContext().getResources().getString(R.string.ota_noconnect));
                }
                return;
            }
            if (_rif_left == null && _rif_right == null) {
                _isReportProgress = false;
                if (listener != null) {
                    listener.onError(1, MyApplication.getContext().getResources().getString(R.string.ota_noimage));
                }
                return;
            }
            // -1 is taken as no reply from the earphone.
            int battery = _devObjSpp.send_OTA_CMD_GET_BATTERY();
            if (battery == -1) {
                _isReportProgress = false;
                if (listener != null) {
                    listener.onError(1, MyApplication.getContext().getResources().getString(R.string.ota_noconnect));
                }
                return;
            }
            // A reading below 3400 is refused as low battery.
            if (battery < 3400) {
                _isReportProgress = false;
                if (listener != null) {
                    listener.onError(1, MyApplication.getContext().getResources().getString(R.string.ota_lowbattery));
                }
                return;
            }
            try {
                checkOTAVersionMatch();
            } catch (Exception e) {
                _isReportProgress = false;

                if (listener != null) {
                    listener.onError(1, MyApplication.getContext().getResources().getString(R.string.ota_checkerror));
                }
                return;
            }
            _total_byte_count = 0;
            // The status picks the images needed: a pair needs both, since both get flashed, and a
            // standalone earbud needs only its side, e.g. GRS_L with both images gives total =
            // left length + right length.
            GRS_STATUS status = _devObjSpp.send_OTA_CMD_GET_GRS_STATUS();
            if (status == GRS_STATUS.GRS_L || status == GRS_STATUS.GRS_R) {
                if (_rif_left == null || _rif_right == null) {
                    _isReportProgress = false;

                    if (listener != null) {
                        listener.onError(1, MyApplication.getContext().getResources().getString(R.string.ota_noimage));
                    }
                    return;

                }
                _total_byte_count = _rif_left.ImageLength() + _rif_right.ImageLength();
            } else if (status == GRS_STATUS.Standalone_L) {
                if (_rif_left == null) {
                    _isReportProgress = false;

                    if (listener != null) {
                        listener.onError(1, MyApplication.getContext().getResources().getString(R.string.ota_noimage));
                    }
                    return;
                }
                _total_byte_count = _rif_left.ImageLength();
            } else if (status == GRS_STATUS.Standalone_R) {
                if (_rif_right == null) {
                    _isReportProgress = false;

                    if (listener != null) {
                        listener.onError(1, MyApplication.getContext().getResources().getString(R.string.ota_noimage));
                    }
                    return;
                }
                _total_byte_count = _rif_right.ImageLength();
            } else {
                _isReportProgress = false;
                if (listener != null) {
                    listener.onError(1, MyApplication.getContext().getResources().getString(R.string.ota_noconnect));
                }
                return;
            }

            // Flashing runs off the caller's thread; otaing handles its own failures, so this
            // catch only logs.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //do OTA
                    try {
                        if (null != listener) {
                            listener.onStartOTA();
                        }
                        otaing();
                    } catch (Exception e) {
                        Log.e("T5OTA", e.getMessage(), e);
                    }
                }
            }).start();

        } catch (Exception ex) {
            Log.e("T5OTA", ex.getMessage(), ex);
            // Only an IOException counts as a lost link; onResume then finds isConnected false and
            // starts polling.
            if (ex instanceof IOException) {
                onDisconnected();
                // The lost link is reported, and the earphone looked for again.
                if (listener != null) {
                    listener.onError(1, MyApplication.getContext().getResources().getString(R.string.ota_noconnect));
                }
                onResume();
            }
        }

    }

    /**
     * Runs on its own thread until _isReportProgress is cleared; the percentage uses int
     * arithmetic, so it truncates.
     */
    private void updateProgressBar() {
        while (_isReportProgress) {
            // Read once: onDestroy may clear both from another thread meanwhile.
            OTAListener listener = this.listener;
            DevObjSPP devObjSpp = _devObjSpp;
            if (listener != null) {
                if (devObjSpp != null)
                    listener.onProgressChange((this._first_image_byte_count + devObjSpp.LoadedCount()) * 100 / _total_byte_count);
            }

            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void otaing() {
        try {
            try {
                // Reset per run so the finally cannot report a previous run's duration.
                _duration = -1;
                _first_image_byte_count = 0;
                _isReportProgress = true;
                if (listener != null) {
                    listener.onInportantInfo(MyApplication.getContext().getResources().getString(R.string.update_tip4));
                }
                _is_grs = false;
                _is_left = false;
                _is_l_ota_ok = false;
                _is_r_ota_ok = false;
                // LoadedCount counts from zero for this run.
                this._devObjSpp.resetCount();

                final Thread process_progress_thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        updateProgressBar();
                    }
                });
                process_progress_thread.start();
                long start_time = System.currentTimeMillis();
                // Queried again here, so the branch below follows the earphone's current answer,
                // not doOTA's.
                GRS_STATUS status = _devObjSpp.send_OTA_CMD_GET_GRS_STATUS();

                if (status == GRS_STATUS.GRS_L) {
                    _ota_result_code = R.string.ota_ok;
                    _is_left = true;
                    _is_grs = true;
                } else if (status == GRS_STATUS.GRS_R) {
                    _ota_result_code = R.string.ota_ok;
                    _is_grs = true;
                } else if (status == GRS_STATUS.Standalone_L) {
                    _ota_result_code = R.string.ota_ok_l;
                    _is_left = true;
                } else if (status == GRS_STATUS.Standalone_R) {
                    _ota_result_code = R.string.ota_ok_r;
                }
                // The first image flashed is for the earbud the link currently reaches.
                if (status == GRS_STATUS.GRS_L || status == GRS_STATUS.Standalone_L) {
                    if (listener != null) {
                        listener.onInportantInfo(MyApplication.getContext().getResources().getString(R.string.update_tip2));
                    }
                    if (_rif_left != null) {

                        _devObjSpp.writeFlashOTA2(_rif_left);
                        // Count reset and first image length stored so progress continues from the
                        // end of this image.
                        this._devObjSpp.resetCount();
                        _first_image_byte_count = _rif_left.ImageLength();
                        _is_l_ota_ok = true;
                    }

                } else if (status == GRS_STATUS.GRS_R || status == GRS_STATUS.Standalone_R) {

                    if (listener != null) {
                        listener.onInportantInfo(MyApplication.getContext().getResources().getString(R.string.update_tip3));
                    }
                    if (_rif_right != null) {

                        _devObjSpp.writeFlashOTA2(_rif_right);
                        this._devObjSpp.resetCount();
                        _first_image_byte_count = _rif_right.ImageLength();
                        _is_r_ota_ok = true;
                    }

                } else {
                    // _duration stays -1 here, so the finally sends no onFinishOTA after this
                    // error.
                    _ota_result_code = R.string.ota_fail_lr;
                    _isReportProgress = false;

                    if (listener != null) {
                        listener.onError(1, MyApplication.getContext().getResources().getString(R.string.ota_noconnect));
                    }
                    return;
                }

                // The same tracer command follows each side's flash.
                this._devObjSpp.write_tracer_res("tracer nvdsd 212");

                // in a pair, hand over to the other earphone and flash it too
                if (status == GRS_STATUS.GRS_L || status == GRS_STATUS.GRS_R) {
                    // A false reply throws the handover error; since _is_grs is set, the catch
                    // reports e.g. ota_fail_l_ok_r_fail when only the left image had finished.
                    if (!_devObjSpp.send_OTA_CMD_HANDOVER(5000)) {
                        throw new Exception(MyApplication.getContext().getResources().getString(R.string.ota_handover_error));
                    }
                    this._devObjSpp.resetCount();
                    // After handover the link reaches the other earbud, and its status names the
                    // side to flash.
                    status = _devObjSpp.send_OTA_CMD_GET_GRS_STATUS();

                    if (status == GRS_STATUS.GRS_L) {


                        if (listener != null) {
                            listener.onInportantInfo(MyApplication.getContext().getResources().getString(R.string.update_tip2));
                        }
                        _devObjSpp.writeFlashOTA2(_rif_left);
                        _is_l_ota_ok = true;

                    } else if (status == GRS_STATUS.GRS_R) {
                        if (listener != null) {
                            listener.onInportantInfo(MyApplication.getContext().getResources().getString(R.string.update_tip3));
                        }
                        _devObjSpp.writeFlashOTA2(_rif_right);
                        _is_r_ota_ok = true;
                    }
                    this._devObjSpp.write_tracer_res("tracer nvdsd 212");
                }
                // Elapsed seconds to two decimals, e.g. 83456 ms gives 83.456 and then 83.46;
                // setting it also lets the finally report onFinishOTA.
                _duration = round((System.currentTimeMillis() - start_time) / 1000.0);
                _isReportProgress = false;
                // The interrupt wakes the progress thread from its sleep so it sees the cleared
                // flag at once.
                process_progress_thread.interrupt();

                // If this throws, the catch reports an error and, as _duration is already set, the
                // finally also reports onFinishOTA.
                _devObjSpp.send_OTA_CMD_REBOOT_AND_POWERON((byte) 1);
            } catch (Exception ex) {
                Log.e("T5OTA", ex.getMessage(), ex);
                // In a pair a finished left image wins over a finished right one. Standalone, an
                // unflashed side gives its failure code; if that side had already finished, the
                // code set at the start, such as ota_ok_l, stays.
                if (_is_grs) {
                    if (_is_l_ota_ok || _is_r_ota_ok) {
                        if (_is_l_ota_ok) {
                            _ota_result_code = R.string.ota_fail_l_ok_r_fail;
                        } else if (_is_r_ota_ok) {
                            _ota_result_code = R.string.ota_fail_r_ok_l_fail;
                        }
                    } else {
                        _ota_result_code = R.string.ota_fail_lr;
                    }

                } else {
                    if (_is_left&&!_is_l_ota_ok){
                        _ota_result_code = R.string.ota_fail_l;
                    }else if(!_is_left&&!_is_r_ota_ok){
                        _ota_result_code = R.string.ota_fail_r;
                    }
                }
                _isReportProgress = false;

                if (listener != null) {
                    // Code 2 marks a failure during flashing, apart from the code 1 of the checks
                    // in doOTA.
                    listener.onError(2, MyApplication.getContext().getResources().getString(_ota_result_code));
                }
                // A lost link is dropped, and the earphone looked for again.
                if (ex instanceof IOException) {
                    onDisconnected();
                    onResume();
                }
            }


        } finally {
            if (_duration != -1) {
                if (null != listener) {
                    listener.onFinishOTA(_ota_result_code);
                }

            }

        }


    }

    /**
     * Rounds half up to two decimals, e.g. 7.126 gives 712.6, then 713, then 7.13.
     */
    double round(double f) {
        double re = f * 100.0;
        re = Math.round(re);
        re = re / 100;
        return re;
    }

    /**
     * Only drops the reference; isConnected then reports false and doOTA refuses to start.
     */
    private void onDisconnected() {
        _devObjSpp = null;
    }


    private void checkOTAVersionMatch() throws Exception {
        try {
            // With no link, the version check is skipped.
            if (_devObjSpp == null) return;
            // Each present image is checked in turn, and the first mismatch exception ends the
            // check.
            if (_rif_left != null) {
                _devObjSpp.checkImageVersionMatch(_rif_left);
            }
            if (_rif_right != null) {
                _devObjSpp.checkImageVersionMatch(_rif_right);
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Returns true once an image is stored or a zip scan ends, and false after any exception,
     * whose message goes out with code -1. A zip with no usable images still gives true, leaving
     * doOTA to report the missing image.
     */
    private boolean selectFile(String path) {

        InputStream imageStream = null;
        try {
            File img_file = new File(path);
            Log.i("T5OTA", "showSelectFile=" + img_file.getName());
            imageStream = new FileInputStream(img_file);
            // Only the extension decides between zip and single image.
            if (path.endsWith(".zip")) {
                //================扫描压缩包中的图片文件
                if (listener != null) {

                    listener.onInportantInfo(MyApplication.getContext().getResources().getString(R.string.update_tip1));
                }
                unzip(imageStream);
            } else {
                byte[] img_bytes = Utils.ReadAllBytes(imageStream);
                ReadImageFile rif = new ReadImageFile(img_bytes);
                rif.Filename = img_file.getName();
                // An empty image list reports an error; isLeft then throws for want of a
                // CUST_DEFAULT image, so nothing is stored and the method returns false.
                if (rif.getListImageInfo().size() == 0) {
                    _isReportProgress = false;
                    if (listener != null) {
                        listener.onError(0, MyApplication.getContext().getResources().getString(R.string.update_tip1));
                    }

                }
                if (rif.isLeft()) {
                    _rif_left = rif;
                } else {
                    _rif_right = rif;
                }
            }
            return true;
        } catch (Exception ex) {
            if (listener != null) {
                listener.onError(-1, ex.getMessage());
            }

        } finally {
            // The file is closed however the reading ended.
            try {
                if (imageStream != null) imageStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Each entry is read fully into memory in 1 KB chunks and parsed; entries that fail to parse
     * or list no images are skipped, and an IOException from the stream becomes an Exception
     * carrying the unzip_fail message.
     */
    public void unzip(InputStream in) throws Exception {
        byte[] b = new byte[1024];
        String fileName = "";
        try {
            ZipInputStream zipInputStream = new ZipInputStream(in);
            ZipEntry entry = zipInputStream.getNextEntry();
            while (entry != null) {
                fileName = entry.getName();
                Log.i("T5OTA", "fileName=" + fileName);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int num;
                while ((num = zipInputStream.read(b)) > 0) {
                    baos.write(b, 0, num);
                }
                baos.close();
                try {

                    ReadImageFile rif = new ReadImageFile(baos.toByteArray());
                    if (rif.getListImageInfo().size() > 0) {
                        rif.Filename = fileName;
                    } else {
                        // continue still runs the finally, which closes this entry and fetches the
                        // next; without that the loop would read the same entry again.
                        continue;
                    }
                    if (rif.isLeft()) {
                        _rif_left = rif;
                    } else {
                        _rif_right = rif;
                    }
                } catch (Exception e) {
                    // skip entries that are not image files
                } finally {
                    zipInputStream.closeEntry();
                    entry = zipInputStream.getNextEntry();
                }
            }
            zipInputStream.closeEntry();
            zipInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw new Exception(MyApplication.getContext().getResources().getString(R.string.unzip_fail));
        }
    }

    /**
     * Called from the polling thread. Failure to open the socket reports ota_connectfail and
     * leaves isConnecting false, so the poll tries again a second later; a failed status query
     * reports ota_connect_fail after polling has already stopped, so a new search starts only from
     * onResume.
     */
    @Override
    public void connectSPP(BluetoothDevice device) {
        try {
            Log.e("T5OTA", "connectSPP >>>>>>>start");
            this._devObjSpp = new DevObjSPP(_autoCheckConnect.getAdatper(), device);
            _autoCheckConnect.isConnecting = true;
        } catch (Exception ex) {
            if (listener != null) {
                listener.onError(-10, MyApplication.getContext().getResources().getString(R.string.ota_connectfail));
            }
            this._devObjSpp = null;
            return;
        }
        try {
            GRS_STATUS status = _devObjSpp.send_OTA_CMD_GET_GRS_STATUS();
            Log.e("T5OTA", "connectSPP >>>>>>> success");
            // onSPPConnected is sent only when the earphone answers with a known status.
            if (status != GRS_STATUS.Unknow) {
                if (listener != null) {
                    listener.onSPPConnected();
                }
            }
            _autoCheckConnect.isConnecting = true;
        } catch (Exception ex) {
            if (listener != null) {
                listener.onError(-10, MyApplication.getContext().getResources().getString(R.string.ota_connect_fail));
            }
            this._devObjSpp = null;
        }

    }
}
