// Stand-in for RxFFmpeg's VideoUitls: the length of a video, read from the movie header ('mvhd')
// of an MP4/MOV file. Other files, and files it can't read, give 0.
package io.microshow.rxffmpeg;

import java.io.RandomAccessFile;

public class VideoUitls {

    /** Length in milliseconds. */
    public static int getDuration(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            long end = file.length();
            long pos = 0;
            while (pos + 8 <= end) {
                file.seek(pos);
                long size = file.readInt() & 0xffffffffL;
                int type = file.readInt();
                long body = pos + 8;
                if (size == 1) {
                    size = file.readLong();
                    body += 8;
                } else if (size == 0) {
                    size = end - pos;
                }
                if (type == 0x6d6f6f76) { // "moov": look inside it
                    pos = body;
                    continue;
                }
                if (type == 0x6d766864) { // "mvhd"
                    int version = file.readUnsignedByte();
                    file.skipBytes(version == 1 ? 3 + 16 : 3 + 8);
                    long timescale = file.readInt() & 0xffffffffL;
                    long duration = version == 1 ? file.readLong() : file.readInt() & 0xffffffffL;
                    return timescale == 0 ? 0 : (int) (duration * 1000 / timescale);
                }
                if (size < 8) {
                    return 0;
                }
                pos += size;
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }
}
