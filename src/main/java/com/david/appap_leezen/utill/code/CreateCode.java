/*
 * Renders text as a barcode or QR code bitmap with ZXing's MultiFormatWriter. The type, content
 * and size are kept in fields, which the two static helpers or the Builder fill in. createCode
 * then reads all of them at once to encode the text and paint a black-and-white ARGB bitmap. The
 * type and content must be set before createCode runs. Width and height default to zero if never
 * set.
 */
package com.david.appap_leezen.utill.code;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class CreateCode {

    public enum CodeType {
        CODE_39, CODE_93, CODE_128
        , EAN_8, EAN_13, QR_CODE
    }

    /**
     * These are the requested size handed to the encoder. The bitmap itself takes the size of the
     * matrix the encoder returns.
     */
    private int width;
    private int height;
    private String content;
    private CodeType codeType;

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCodeType(CodeType codeType) {
        this.codeType = codeType;
    }

    /**
     * The same size is used for both sides, so the request is square: size 300 asks for 300×300.
     */
    public static Bitmap createQRCode(int size,String contentState){

        CreateCode codeCreator = new CreateCode();
        codeCreator.setCodeType(CodeType.QR_CODE);
        codeCreator.setContent(contentState);
        codeCreator.setWidth(size);
        codeCreator.setHeight(size);

        return codeCreator.createCode();

    }


    /**
     * Width and height are set separately here, so a wide one-dimensional code can be requested,
     * for example 600×150.
     */
    public static Bitmap createBarcode(int width, int height,String contentState,CodeType codeType){

        CreateCode codeCreator = new CreateCode();
        codeCreator.setCodeType(codeType);
        codeCreator.setContent(contentState);
        codeCreator.setWidth(width);
        codeCreator.setHeight(height);

        return codeCreator.createCode();
    }


    /**
     * Returns null only when the encoder throws WriterException. Other exceptions reach the
     * caller, such as the NullPointerException from a null codeType at the switch.
     */
    private Bitmap createCode() {
        BarcodeFormat barcodeFormatFinal = null;
        Map<EncodeHintType, Object> hintMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // The UTF-8 character set hint lets content beyond ASCII be encoded.
        hintMap.put(EncodeHintType.CHARACTER_SET, "utf-8");
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();

        try {
            // The hint is added for every type. Error correction levels belong to QR codes, and H
            // is the highest of them.
            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

            // Each CodeType maps to the BarcodeFormat with the same name, and every enum value has
            // a case.
            switch (codeType) {
                case CODE_39:
                    barcodeFormatFinal = BarcodeFormat.CODE_39;
                    break;
                case CODE_128:
                    barcodeFormatFinal = BarcodeFormat.CODE_128;
                    break;
                case CODE_93:
                    barcodeFormatFinal = BarcodeFormat.CODE_93;
                    break;
                case EAN_13:
                    barcodeFormatFinal = BarcodeFormat.EAN_13;
                    break;
                case EAN_8:
                    barcodeFormatFinal = BarcodeFormat.EAN_8;
                    break;
                case QR_CODE:
                    barcodeFormatFinal = BarcodeFormat.QR_CODE;
                    break;
            }


            BitMatrix matrix = multiFormatWriter.encode(content, barcodeFormatFinal, width, height,hintMap);
            int blackColor = 0xFF000000;
            int whiteColor = 0xFFFFFFFF;
            // The bitmap is sized from the matrix, so each bitmap pixel matches exactly one matrix
            // cell.
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);


            // The loops cover exactly the encoded matrix's width × height. i is the row and j is the
            // column.
            for (int i = 0; i < matrix.getHeight(); i++) {
                for (int j = 0; j < matrix.getWidth(); j++) {
                    // matrix.get and setPixel both take x before y, which is why j is passed
                    // first.
                    bitmap.setPixel(j, i, matrix.get(j,i) ? blackColor : whiteColor);
                }
            }

            return bitmap;

        } catch (WriterException e) {
            e.printStackTrace();
        }

        // Reached only after a WriterException has been printed.
        return null;
    }


    /**
     * The chained setters all change one CreateCode instance. createBitmap reads its current
     * fields, so it can be called again after a setting changes.
     */
    public static class Builder {

        CreateCode createCode;

        public Builder() {
            createCode = new CreateCode();
        }

        public Builder setHeight(int height) {
            createCode.setHeight(height);
            return this;
        }

        public Builder setWidth(int width) {
            createCode.setWidth(width);
            return this;
        }

        public Builder setCodeType(CodeType codeType) {
            createCode.setCodeType(codeType);
            return this;
        }

        public Builder setContent(String content) {
            createCode.setContent(content);
            return this;
        }

        public Bitmap createBitmap() {
            return createCode.createCode();
        }


    }

}
