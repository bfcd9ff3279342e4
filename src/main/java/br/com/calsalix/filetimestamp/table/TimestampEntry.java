/*
 * Plain mutable record of one checked file, read by the adapter, the comparators and
 * toReportString. All fields are public and are set by callers.
 */
package br.com.calsalix.filetimestamp.table;

import java.util.Date;

/**
 * A file checked against its expected timestamp.
 * status: 0 error, 1 equal, 2 different; source: 0 mask, 1 EXIF.
 */
public final class TimestampEntry {
    public String currentDateText;
    public Date currentDate;
    public String expectedDateText;
    public String fileName;
    public String message;
    public Date expectedDate;
    public String originalDateText;
    public String path;
    public String relativePath;
    public int source;
    public String sourceText;
    public int status;

    /**
     * Builds one semicolon-separated line. Status and source labels are added only for the listed
     * codes, and null fields print as "null". For status 1 and source 1 the line ends with ";
     * Status: Iguais; Fonte: EXIF; Msg: …; Texto Origem: …".
     */
    public final String toReportString() {
        String str = "Path: " + this.path + "; Path sem inicio: " + this.relativePath + "; Arquivo: " + this.fileName + "; Data Original: " + this.originalDateText + "; Data Atual: " + this.currentDateText + "; Data Esperada: " + this.expectedDateText;
        if (this.status == 0) {
            str = str + "; Status: Erro";
        }
        if (this.status == 1) {
            str = str + "; Status: Iguais";
        }
        if (this.status == 2) {
            str = str + "; Status: Diferentes";
        }
        if (this.source == 0) {
            str = str + "; Fonte: Máscara";
        }
        if (this.source == 1) {
            str = str + "; Fonte: EXIF";
        }
        return ((str + "; Msg: " + this.message) + "; Texto Origem: " + this.sourceText);
    }
}
