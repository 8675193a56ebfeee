/*
 * Turns a raw tag byte array into a DecodedTag. The header is read and checked, the data is cut at
 * the last EOT byte within the first count bytes, and the header's kind byte picks a builder. Each
 * non-empty field is then passed to that builder. The header and field reader are instance fields
 * that each call overwrites.
 */
package com.belrivia.tags.io.v2;

import android.util.Log;

import com.belrivia.tags.io.HeaderException;
import com.belrivia.tags.io.InvalidTagHeaderException;
import com.belrivia.tags.io.TagReadException;

import app.entity.Assignment;
import app.entity.DecodedTag;
import app.entity.Equipment;
import app.entity.Medical;
import app.entity.Responder;

import parser.TagParser;

/**
 * Parses version 2 tags.
 */
public final class AccountObserver implements TagParser {

    public static final int VERSION = 0;

    /**
     * Filled by read on every parse; its kind and offset steer builder choice and where field data
     * starts.
     */
    public final VersionHeader header = new VersionHeader(0x06, 0x535449);

    public final FieldReader fields = new FieldReader();

    @Override
    public final DecodedTag parse(byte[] tag, int count) throws TagReadException {

        // parse header
        try {
            // Header errors are rethrown inside TagReadException, the exception type this method
            // declares.
            this.header.read(tag);
        }
        catch (HeaderException ex) {
            throw new TagReadException(ex);
        }

        if (!this.header.isValid()) {
            throw new InvalidTagHeaderException();
        }

        // find end position: last EOT byte within the first count bytes
        if (tag.length <= 0) {
            throw new ArrayIndexOutOfBoundsException("The offset is outside the bounds of the array.");
        }
        if (count < 0) {
            throw new IllegalArgumentException("The length is negative.");
        }
        // Scanning starts at the slice's last byte; a count of zero gives -1, skips the loop and
        // is reported as unterminated.
        int end = count - 1;
        if (end >= tag.length) {
            throw new IllegalArgumentException("The slice extends beyond the end of the array.");
        }
        while (end >= 0 && tag[end] != 0x04) {
            end--;
        }

        if (end < 0) {
            throw new InvalidTagFormatException("The tag is not terminated.");
        }
        else if (++end < count) {
            Log.w("e", "Tag contains extra data after EOT byte.");
        }

        // calculate length
        int pos = this.header.offset;
        // With offset 5 and end 8, length is 3, covering the bytes from the offset through the
        // EOT.
        int length = end - pos;

        // create tag builder
        TagBuilder builder;

        // Any kind value not listed below rejects the tag.
        switch (this.header.kind) {
            case 0x50: {
                builder = new PatientBuilder();
                break;
            }
            case (byte) 0xF1: {
                builder = new PersonnelBuilder(new Responder.ResponderBuilder());
                break;
            }
            case (byte) 0xF2: {
                builder = new EquipmentBuilder(new Equipment.Builder());
                break;
            }
            case (byte) 0xF3: {
                builder = new AssignmentBuilder(new Assignment.Builder());
                break;
            }
            case (byte) 0xF4: {
                builder = new MedicalBuilder(new Medical.Builder());
                break;
            }
            default: {
                throw new InvalidTagFormatException("Unknown V2 tag format.");
            }
        }

        // read fields
        this.fields.reset(tag, pos, length, builder.getFields());

        // Fields come from the range given to reset, matched against the builder's own field list,
        // until the reader returns null.
        for (FieldReader.FieldValue value = this.fields.nextField();
             value != null;
             value = this.fields.nextField()) {

            // form cannot be zero length or empty
            if (value.value == null || value.value.length() <= 0) {
                continue;
            }

            // set the field value
            builder.readField(value.field, value.type, value.value);
        }

        return builder.build();
    }
}
