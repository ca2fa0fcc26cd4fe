/*
 * Holds the request and answer payloads for the flight controller's debug values. GetData asks for
 * one page and gets back page numbers, a size and the raw bytes. SetData writes one float at an
 * index and gets back a result code.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The flight controller's debug values: pages of floats to read and one value to write by index.
 */
public class XinChenDebug {

    public static class SetData {
        public static class Param implements BufferSerializable {
            public int index;
            public float value;

            public Param(int index, float value) {
                this.index = index;
                this.value = value;
            }

            @Override
            public byte[] getBuffer() {
                // Eight bytes: a leading byte 2, one skipped byte, the index as u16 and the value
                // as a 4-byte float.
                return new BufferConverter(8).putU8(2).skip(1).putU16(index).putFloat(value).buffer();
            }
        }

        public static class Result implements BufferDeserializable {
            public int result;

            @Override
            public void setBuffer(byte[] buffer) {
                BufferConverter c = new BufferConverter(buffer);
                // Discards the leading byte, so the result code comes from the second byte.
                c.getU8();
                result = c.getU8();
            }
        }
    }

    public static class GetData {
        public static class Param implements BufferSerializable {
            public int page;

            public Param(int page) {
                this.page = page;
            }

            @Override
            public byte[] getBuffer() {
                // Two bytes: a leading byte 1, then the page number as one unsigned byte (0–255).
                return new BufferConverter(2).putU8(1).putU8(page).buffer();
            }
        }

        public static class Result implements BufferDeserializable {
            public int currPage;
            public int totalPage;
            public int size;
            public byte[] data;

            @Override
            public void setBuffer(byte[] buffer) {
                BufferConverter c = new BufferConverter(buffer);
                c.getU8();
                currPage = c.getU8();
                totalPage = c.getU8();
                size = c.getU8();
                // data takes every byte after the four-byte header, however many remain.
                data = c.getBytes(c.remaining());
            }
        }
    }
}
