package com.jalbetix.ota;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the firmware files bundled under src/main/assets/otaFile (res/raw/last_version.json names
 * them). They were made once with it; to make them again:
 * <pre>
 * mvn -B -q test-compile
 * java -cp target/classes:target/test-classes com.jalbetix.ota.FirmwareFiles src/main/assets/otaFile
 * </pre>
 * t5_1.0.6.zip holds a left and a right 1 MiB flash dump, each with MCU_CODE, CUST_DEFAULT (record
 * 15 tells the side) and DSP_PARAM code images of the "2." chip family (format 5, version
 * 2.1.0.6.0.0: bytes 1 to 3 are the firmware version 1.0.6). t9_2.1.0.ufw is a JieLi file:
 * "JLFW", the version text and a NUL byte, then the payload.
 */
public class FirmwareFiles {
    private static final byte[] VERSION = {2, 1, 0, 6, 0, 0};

    public static void main(String[] args) throws IOException {
        Path dir = Paths.get(args.length > 0 ? args[0] : "src/main/assets/otaFile");
        Files.createDirectories(dir);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dir.resolve("t5_1.0.6.zip").toFile()))) {
            entry(zip, "t5_1.0.6_L.img", side(true));
            entry(zip, "t5_1.0.6_R.img", side(false));
        }
        try (OutputStream out = new FileOutputStream(dir.resolve("t9_2.1.0.ufw").toFile())) {
            out.write("JLFW2.1.0\0".getBytes(StandardCharsets.US_ASCII));
            out.write(pattern(3000, 5));
        }
    }

    /**
     * The flash dump of one earbud; table slots: MCU_CODE, DSP_CODE, AUDIO_DATA, DHA_CODE, MP_DATA,
     * CUST_DEFAULT, DSP_PARAM.
     */
    static byte[] side(boolean left) {
        byte[] mcu = ImageBuilder.codeImage("MC", 5, VERSION, pattern(2048, 1));
        byte[] cust = ImageBuilder.codeImage("CT", 5, VERSION, ImageBuilder.custRecords("MixPods T5", left));
        byte[] dsp = ImageBuilder.codeImage("DP", 5, VERSION, pattern(256, 3));
        return ImageBuilder.flashDump(mcu, null, null, null, null, cust, dsp);
    }

    private static void entry(ZipOutputStream zip, String name, byte[] data) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTimeLocal(LocalDateTime.of(2024, 1, 1, 0, 0));
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
    }

    private static byte[] pattern(int length, int seed) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < length; i++) out.write(i * 31 + seed + (i >> 8));
        return out.toByteArray();
    }
}
