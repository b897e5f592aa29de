/*
 * Defines the protobuf messages of an event report as nested MessageNano classes with public
 * fields: Data holds a type, an act, a list of Content records and one Base record, and each
 * Content holds strings plus a list of key/value MapEntry pairs. Every class follows one cycle:
 * the constructor calls clear(), which sets each string to "" and each list to a shared empty
 * array, computeSerializedSize and writeTo encode only fields that differ from those defaults, and
 * mergeFrom decodes a stream tag by tag. Each parseFrom builds a fresh instance and merges bytes
 * or a stream into it.
 */
package com.jalmelio.sdk.statistics.event.pb;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Serves only as a namespace: it declares no methods, and each nested class is a standalone
 * message type.
 */
public interface ReportProto {

    /**
     * Top-level report message; its field numbers 1 to 4, as given in the field comments, fix the
     * tags used by writeTo and mergeFrom.
     */
    public static final class Data extends
            MessageNano {

        // type = 1
        public String type;

        // act = 2
        public String act;

        // content = 3
        public ReportProto.Content[] content;

        // base = 4
        public ReportProto.Base base;

        /**
         * Starts from the cleared state, so no string field is null after construction and writeTo
         * can call equals on each of them.
         */
        public Data() {
            clear();
        }

        /**
         * Returns one shared zero-length array, created on first use with double-checked locking;
         * the volatile field makes the created array visible to other threads. Because it has
         * length zero nothing can be stored in it, so sharing it is harmless.
         */
        public static Data[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Data[0];
                    }
                }
            }
            return _emptyArray;
        }

        private static volatile Data[] _emptyArray;

        /**
         * Resets to defaults and returns this for chaining; base becomes null, so writeTo omits
         * field 4 until a Base is set, and cachedSize -1 drops any size cached for the old
         * contents.
         */
        public Data clear() {
            type = "";
            act = "";
            content = ReportProto.Content.emptyArray();
            base = null;
            cachedSize = -1;
            return this;
        }

        /**
         * Writes only non-default fields, in field-number order; empty strings are skipped, so a
         * type of "" and an absent type encode the same, and type and act must be non-null or
         * equals throws.
         */
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            if (!this.type.equals("")) {
                output.writeString(1, this.type);
            }
            if (!this.act.equals("")) {
                output.writeString(2, this.act);
            }
            // Each non-null Content becomes its own field-3 entry; null slots are skipped, so
            // parsing the bytes back yields a shorter array with no nulls.
            if (this.content != null && this.content.length > 0) {
                for (int i = 0; i < this.content.length; i++) {
                    Content element = this.content[i];
                    if (element != null) {
                        output.writeMessage(3, element);
                    }
                }
            }
            if (this.base != null) {
                output.writeMessage(4, this.base);
            }
            super.writeTo(output);
        }

        /**
         * Must count exactly what writeTo writes, with the same skip rules for empty strings and
         * null elements, because a parent writes this size as the length prefix in front of the
         * message bytes.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.type.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.type);
            }
            if (!this.act.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.act);
            }
            if (this.content != null && this.content.length > 0) {
                for (int i = 0; i < this.content.length; i++) {
                    ReportProto.Content element = this.content[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(3, element);
                    }
                }
            }
            if (this.base != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(4, this.base);
            }
            return size;
        }

        /**
         * Reads tags until readTag returns 0 at the end of input; each tag is the field number
         * shifted left by three, ORed with wire type 2 for strings and messages, so field 1 is 10,
         * field 2 is 18, field 3 is 26 and field 4 is 34. A string seen again overwrites the
         * earlier value, while content entries are appended.
         */
        public Data mergeFrom(
                CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Java matches cases by value, so this default placed first still runs only
                    // for unlisted tags; unknown fields are skipped, and a false result from
                    // parseUnknownField (an end-group tag) ends parsing.
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        this.type = input.readString();
                        break;
                    }
                    case 18: {
                        this.act = input.readString();
                        break;
                    }
                    // getRepeatedFieldArrayLength counts how many field-3 entries follow in a row,
                    // starting with the one whose tag was just read, and leaves the input at that
                    // entry. The new array keeps the old elements and adds that many: with 2
                    // existing and a run of 3, newArray has 5 slots, slots 2 and 3 are filled in
                    // the loop and slot 4 after it.
                    case 26: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                        int i = this.content == null ? 0 : this.content.length;
                        ReportProto.Content[] newArray = new ReportProto.Content[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.content, 0, newArray, 0, i);
                        }
                        while (i < newArray.length - 1) {
                            newArray[i] = new ReportProto.Content();
                            input.readMessage(newArray[i]);
                            // Consumes the tag of the next entry in the run; it was already
                            // counted as tag 26, so it is not checked again.
                            input.readTag();
                            i++;
                        }
                        // The last entry of the run is read without consuming a following tag,
                        // leaving the outer loop to read the next tag itself.
                        newArray[i] = new ReportProto.Content();
                        input.readMessage(newArray[i]);
                        this.content = newArray;
                        break;
                    }
                    case 34: {
                        // A repeated field 4 is merged into the existing Base rather than
                        // replacing it, so later values win field by field.
                        if (this.base == null) {
                            this.base = new ReportProto.Base();
                        }
                        input.readMessage(this.base);
                        break;
                    }
                }
            }
        }

        /**
         * Decodes a complete byte array into a new Data; malformed input raises
         * InvalidProtocolBufferNanoException.
         */
        public static Data parseFrom(
                byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Data(), data);
        }

        /**
         * Reads from the stream's current position until readTag returns 0 or an end-group tag
         * stops the loop.
         */
        public static Data parseFrom(
                CodedInputByteBufferNano input) throws IOException {
            return new Data().mergeFrom(input);
        }
    }

    /**
     * Device description carried as field 4 of Data; all ten fields are strings, numbered 1 to 10
     * as in the field comments.
     */
    public static final class Base extends
            MessageNano {

        // model = 1
        public String model;

        // imei = 2
        public String imei;

        // androidid = 3
        public String androidid;

        // mac = 4
        public String mac;

        // display = 5
        public String display;

        // install = 6
        public String install;

        // manufacturer = 7
        public String manufacturer;

        // androidsdk = 8
        public String androidsdk;

        // locale = 9
        public String locale;

        // rominfo = 10
        public String rominfo;

        /**
         * Same cleared start as Data, so every field is "" rather than null.
         */
        public Base() {
            clear();
        }

        /**
         * Shared zero-length Base array, created once under InternalNano.LAZY_INIT_LOCK.
         */
        public static Base[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Base[0];
                    }
                }
            }
            return _emptyArray;
        }

        private static volatile Base[] _emptyArray;

        /**
         * Sets all ten strings to "", the value writeTo treats as absent, and drops the cached
         * size.
         */
        public Base clear() {
            model = "";
            imei = "";
            androidid = "";
            mac = "";
            display = "";
            install = "";
            manufacturer = "";
            androidsdk = "";
            locale = "";
            rominfo = "";
            cachedSize = -1;
            return this;
        }

        /**
         * Writes each non-empty string under its field number in order 1 to 10; a null field
         * throws in equals, so a value is cleared by assigning "" rather than null.
         */
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            if (!this.model.equals("")) {
                output.writeString(1, this.model);
            }
            if (!this.imei.equals("")) {
                output.writeString(2, this.imei);
            }
            if (!this.androidid.equals("")) {
                output.writeString(3, this.androidid);
            }
            if (!this.mac.equals("")) {
                output.writeString(4, this.mac);
            }
            if (!this.display.equals("")) {
                output.writeString(5, this.display);
            }
            if (!this.install.equals("")) {
                output.writeString(6, this.install);
            }
            if (!this.manufacturer.equals("")) {
                output.writeString(7, this.manufacturer);
            }
            if (!this.androidsdk.equals("")) {
                output.writeString(8, this.androidsdk);
            }
            if (!this.locale.equals("")) {
                output.writeString(9, this.locale);
            }
            if (!this.rominfo.equals("")) {
                output.writeString(10, this.rominfo);
            }
            super.writeTo(output);
        }

        /**
         * Sums the tag, length prefix and UTF-8 bytes of each string writeTo would write; e.g.
         * model "abc" alone adds 1 tag byte, 1 length byte and 3 data bytes, 5 in all.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.model.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.model);
            }
            if (!this.imei.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.imei);
            }
            if (!this.androidid.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.androidid);
            }
            if (!this.mac.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.mac);
            }
            if (!this.display.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.display);
            }
            if (!this.install.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, this.install);
            }
            if (!this.manufacturer.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, this.manufacturer);
            }
            if (!this.androidsdk.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(8, this.androidsdk);
            }
            if (!this.locale.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(9, this.locale);
            }
            if (!this.rominfo.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(10, this.rominfo);
            }
            return size;
        }

        /**
         * Tags run from 10 for field 1 to 82 for field 10 in steps of 8, since every field is a
         * string with wire type 2; a repeated tag overwrites the earlier value.
         */
        public Base mergeFrom(
                CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Skips fields this class does not define so such input still parses, and
                    // stops on an end-group tag.
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        this.model = input.readString();
                        break;
                    }
                    case 18: {
                        this.imei = input.readString();
                        break;
                    }
                    case 26: {
                        this.androidid = input.readString();
                        break;
                    }
                    case 34: {
                        this.mac = input.readString();
                        break;
                    }
                    case 42: {
                        this.display = input.readString();
                        break;
                    }
                    case 50: {
                        this.install = input.readString();
                        break;
                    }
                    case 58: {
                        this.manufacturer = input.readString();
                        break;
                    }
                    case 66: {
                        this.androidsdk = input.readString();
                        break;
                    }
                    case 74: {
                        this.locale = input.readString();
                        break;
                    }
                    case 82: {
                        this.rominfo = input.readString();
                        break;
                    }
                }
            }
        }

        /**
         * Decodes a whole byte array into a new Base, throwing InvalidProtocolBufferNanoException
         * on malformed bytes.
         */
        public static Base parseFrom(
                byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Base(), data);
        }

        public static Base parseFrom(
                CodedInputByteBufferNano input) throws IOException {
            return new Base().mergeFrom(input);
        }
    }

    /**
     * One event record inside Data; holds string fields 1 and 3 to 8 and, as field 2, a repeated
     * list of key/value MapEntry pairs.
     */
    public static final class Content extends
            MessageNano {

        // eventid = 1
        public String eventid;

        // map = 2
        public ReportProto.Content.MapEntry[] map;

        // timestamp = 3
        public String timestamp;

        // net = 4
        public String net;

        // ipaddr = 5
        public String ipaddr;

        // ver = 6
        public String ver;

        // child = 7
        public String child;

        // vcode = 8
        public String vcode;

        public Content() {
            clear();
        }

        /**
         * Provides the default for Data.content, so a fresh Data holds this same zero-length array
         * until mergeFrom or a caller replaces it.
         */
        public static Content[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Content[0];
                    }
                }
            }
            return _emptyArray;
        }

        private static volatile Content[] _emptyArray;

        /**
         * One key/value pair of Content.map; the pairs are kept as a repeated message rather than
         * a Java Map, so duplicate keys stay in order and nothing here makes keys unique.
         */
        public static final class MapEntry extends
                MessageNano {

            // key = 1
            public String key;

            // value = 2
            public String value;

            public MapEntry() {
                clear();
            }

            /**
             * Shared zero-length default used for Content.map.
             */
            public static MapEntry[] emptyArray() {
                // Lazily initializes the empty array
                if (_emptyArray == null) {
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new MapEntry[0];
                        }
                    }
                }
                return _emptyArray;
            }

            private static volatile MapEntry[] _emptyArray;

            public MapEntry clear() {
                key = "";
                value = "";
                cachedSize = -1;
                return this;
            }

            /**
             * An entry with both key and value empty writes no bytes of its own, yet the parent
             * still emits it as a length-0 message, so it parses back as an entry holding two
             * empty strings.
             */
            public void writeTo(CodedOutputByteBufferNano output)
                    throws IOException {
                if (!this.key.equals("")) {
                    output.writeString(1, this.key);
                }
                if (!this.value.equals("")) {
                    output.writeString(2, this.value);
                }
                super.writeTo(output);
            }

            /**
             * Mirrors writeTo; the result becomes the length prefix the parent Content writes
             * before this entry.
             */
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (!this.key.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(1, this.key);
                }
                if (!this.value.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(2, this.value);
                }
                return size;
            }

            /**
             * Reads key from tag 10 and value from tag 18 until readTag returns 0 at the limit the
             * parent's readMessage set for this entry.
             */
            public MapEntry mergeFrom(
                    CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        default: {
                            if (!WireFormatNano.parseUnknownField(input, tag)) {
                                return this;
                            }
                            break;
                        }
                        case 10: {
                            this.key = input.readString();
                            break;
                        }
                        case 18: {
                            this.value = input.readString();
                            break;
                        }
                    }
                }
            }

            /**
             * Decodes a standalone byte array into a new MapEntry.
             */
            public static MapEntry parseFrom(
                    byte[] data) throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new MapEntry(), data);
            }

            public static MapEntry parseFrom(
                    CodedInputByteBufferNano input) throws IOException {
                return new MapEntry().mergeFrom(input);
            }
        }

        /**
         * map goes back to the shared empty MapEntry array, so after clear() an array assigned
         * earlier is no longer referenced by this Content.
         */
        public Content clear() {
            eventid = "";
            map = ReportProto.Content.MapEntry.emptyArray();
            timestamp = "";
            net = "";
            ipaddr = "";
            ver = "";
            child = "";
            vcode = "";
            cachedSize = -1;
            return this;
        }

        /**
         * Writes eventid, then each non-null map entry as field 2, then the remaining strings 3 to
         * 8, so the byte order follows field numbers.
         */
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            if (!this.eventid.equals("")) {
                output.writeString(1, this.eventid);
            }
            if (this.map != null && this.map.length > 0) {
                for (int i = 0; i < this.map.length; i++) {
                    ReportProto.Content.MapEntry element = this.map[i];
                    if (element != null) {
                        output.writeMessage(2, element);
                    }
                }
            }
            if (!this.timestamp.equals("")) {
                output.writeString(3, this.timestamp);
            }
            if (!this.net.equals("")) {
                output.writeString(4, this.net);
            }
            if (!this.ipaddr.equals("")) {
                output.writeString(5, this.ipaddr);
            }
            if (!this.ver.equals("")) {
                output.writeString(6, this.ver);
            }
            if (!this.child.equals("")) {
                output.writeString(7, this.child);
            }
            if (!this.vcode.equals("")) {
                output.writeString(8, this.vcode);
            }
            super.writeTo(output);
        }

        /**
         * Adds each map entry's full framed size, so even an empty entry costs 2 bytes: one tag
         * byte and one length byte.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.eventid.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.eventid);
            }
            if (this.map != null && this.map.length > 0) {
                for (int i = 0; i < this.map.length; i++) {
                    MapEntry element = this.map[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(2, element);
                    }
                }
            }
            if (!this.timestamp.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.timestamp);
            }
            if (!this.net.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.net);
            }
            if (!this.ipaddr.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.ipaddr);
            }
            if (!this.ver.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, this.ver);
            }
            if (!this.child.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, this.child);
            }
            if (!this.vcode.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(8, this.vcode);
            }
            return size;
        }

        /**
         * Tag 18 starts a run of map entries; the other tags decode string fields 1 and 3 to 8 by
         * the same shift-and-OR rule as in Data.
         */
        public Content mergeFrom(
                CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        this.eventid = input.readString();
                        break;
                    }
                    case 18: {
                        // Same run-reading scheme as Data's content list: count the run, copy
                        // existing entries, read all but the last together with the tag after
                        // each, then read the last alone. A single entry gives arrayLength 1, so
                        // the loop is skipped and only the final read runs.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                        int i = this.map == null ? 0 : this.map.length;
                        MapEntry[] newArray = new MapEntry[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.map, 0, newArray, 0, i);
                        }
                        while (i < newArray.length - 1) {
                            newArray[i] = new MapEntry();
                            input.readMessage(newArray[i]);
                            input.readTag();
                            i++;
                        }
                        newArray[i] = new MapEntry();
                        input.readMessage(newArray[i]);
                        this.map = newArray;
                        break;
                    }
                    case 26: {
                        this.timestamp = input.readString();
                        break;
                    }
                    case 34: {
                        this.net = input.readString();
                        break;
                    }
                    case 42: {
                        this.ipaddr = input.readString();
                        break;
                    }
                    case 50: {
                        this.ver = input.readString();
                        break;
                    }
                    case 58: {
                        this.child = input.readString();
                        break;
                    }
                    case 66: {
                        this.vcode = input.readString();
                        break;
                    }
                }
            }
        }

        /**
         * Decodes a whole byte array into a new Content, throwing
         * InvalidProtocolBufferNanoException on malformed bytes.
         */
        public static Content parseFrom(
                byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Content(), data);
        }

        /**
         * Reads from the stream's current position until readTag returns 0 or an end-group tag
         * stops the loop.
         */
        public static Content parseFrom(
                CodedInputByteBufferNano input) throws IOException {
            return new Content().mergeFrom(input);
        }
    }
}
