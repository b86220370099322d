/*
 * Console entry points that load image files from fixed local paths and print what the parsing
 * classes report. main() round-trips the device name of each listed image through Cust_Image and
 * reparses the result with ReadImageFile; main6 reports the left flag, main5 parses and rebuilds a
 * file system table, main4 counts images in a folder, main3 runs the MCU code CRC, and main2
 * prints conversions of one short. The JVM starts only main(); the numbered variants run only if
 * called.
 */
package com.jalbetix.ota.test;

import com.jalbetix.ota.ImageStruct;
import com.jalbetix.ota.ReadImageFile;
import com.jalbetix.ota.enum_struct.Cust_Image;
import com.jalbetix.ota.enum_struct.FileSystemTable;
import com.jalbetix.ota.enum_struct.ImageInfo;
import com.jalbetix.ota.util.BitConverter;
import com.jalbetix.ota.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

public class Test {

    public static void main(String[] args) throws Exception {
        String[] image_fils = new String[]{
                "D:\\Code\\C_partial\\L_Customer_23.img",
                "D:\\Code\\C_partial\\L_Customer_29.img",
                "D:\\Code\\C_partial\\L_Customer_211.img",
                "D:\\Code\\G\\2019-08-02_16_59_CUST_DEFAULT.img",
                "D:\\Code\\279\\2020-01-13_09_31_CUST_DEFAULT_2_0_0_18_0_0_L.img",
                "D:\\Code\\279\\old\\2019-12-26_11_24_CUST_DEFAULT_2_0_0_13_0_0.img",
        };
        for (String file : image_fils) {
            byte[] data = Utils.ReadAllBytes(file);
            // The result is discarded; if the constructor throws for a file, the loop stops before
            // any renaming.
            new ReadImageFile(data);
            System.out.println("data.length=" + data.length);
            String old_name = Cust_Image.getDeviceName(data);
            System.out.println(file + "=old[" + old_name + "]");
            // Writes back the name just read, so the printed old and new names and lengths show
            // what setDeviceName changes beyond the name.
            byte[] data_new = Cust_Image.setDeviceName(data, old_name);
            System.out.println();
            System.out.println("data_new.length=" + data_new.length);
            ReadImageFile rif = new ReadImageFile(data_new);
            // get(0) throws IndexOutOfBoundsException if the rebuilt data yields no image info.
            System.out.println("image_name=" + rif.getListImageInfo().get(0).name);
            String new_name = Cust_Image.getDeviceName(data_new);
            System.out.println(file + "=new[" + new_name + "]");
        }
    }

    public static void main6(String[] args) throws Exception {
        String file = "D:\\Code\\279\\PRU279A_2.1.0.1.0.1_22.img";
        byte[] data = Utils.ReadAllBytes(file);
        ReadImageFile rif = new ReadImageFile(data);
        // An empty list is treated as a file that is not an image, and isLeft() is called only
        // otherwise.
        if (rif.getListImageInfo().size() == 0) {
            System.out.println("not_image");
            return;
        }
        System.out.println("rif._listImageInfo.size()=" + rif.getListImageInfo().size());
        boolean isLeft = rif.isLeft();
        System.out.println("is_left=" + isLeft);
    }

    public static void main5(String[] args) throws Exception {
        String file = "D:\\Code\\C_127\\20191023_TEST\\1603FB-S1(C01)2149@AW_L_20191022A__C524.img";
        byte[] image_data = Utils.ReadAllBytes(file);
        if (image_data.length < 1024L * 1024L) {
            throw new Exception("not_full_image");
        }
        // the file system table sits in the last 1 MB of a full image
        ByteArrayInputStream fs = new ByteArrayInputStream(image_data);
        // E.g. a 3 MiB image (3145728 bytes) skips 2097152 bytes to land at the start of the last
        // 1 MiB.
        long skip = image_data.length - 1024 * 1024;
        long ret = fs.skip(skip);
        if (ret != skip) {
            throw new Exception("skip_error");
        }
        ret = fs.skip(4);//跳过长度
        int len = 140;
        byte[] data = new byte[len];
        ret = fs.read(data);
        if (ret != data.length) {
            throw new Exception("fst_data_length_not_enough");
        }
        fs.close();
        // The 140 bytes are parsed and serialised again; the printed boolean is true only if
        // toBinary() reproduces them byte for byte.
        FileSystemTable fst = new FileSystemTable(data);
        System.out.println(fst);
        byte[] rebuilt = fst.toBinary();
        System.out.println(Utils.isSame(data, rebuilt));
    }

    public static void main4(String[] args) throws Exception {
        String folder = "D:\\image\\C_full";
        int count = 0;
        for (File f : new File(folder).listFiles()) {
            // Files under 1 MiB are skipped without reading, the same minimum main5 demands of a
            // full image.
            if (f.length() < 1024L * 1024L) {
                continue;
            }
            byte[] data = Utils.ReadAllBytes(f.getPath());
            ReadImageFile rif = new ReadImageFile(data);
            if (rif.getListImageInfo().size() == 0) {
                System.out.println("not_image=" + f.getPath());
                continue;
            } else {
                System.out.println("image=" + f.getPath());
                for (ImageInfo img : rif.getListImageInfo()) {
                    System.out.println("\t" + img.name);
                }
                // Only files whose parse yields at least one ImageInfo are counted.
                count++;
            }
        }
        System.out.println("count=" + count);
    }

    public static void main3(String[] args) throws Exception {
        FileInputStream fs = new FileInputStream("D:\\project\\awota\\image\\PRU267C_1.2.5.1.2.1.img");
        byte[] image_data = Utils.ReadAllBytes(fs);
        fs.close();
        ImageStruct.computeCRC_MCU_CODE(image_data);
    }

    public static void main2(String[] args) throws Exception {
        int x = -32504;
        System.out.println(x);
        // -32504 lies within the short range, so the cast keeps the value and only its two bytes
        // are printed.
        byte[] buf = BitConverter.GetBytes((short) x);
        System.out.println(BitConverter.ToString(buf));
        // Reads the same 16 bits as unsigned: 65536 - 32504 = 33032, which the last line prints in
        // hex as 8108.
        int uint16_x = Short.toUnsignedInt((short) x);
        System.out.println(x);
        System.out.println(Integer.toString(uint16_x, 16));

    }
}
