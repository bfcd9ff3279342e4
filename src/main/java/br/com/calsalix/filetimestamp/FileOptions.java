package br.com.calsalix.filetimestamp;

/**
 * Opções usadas na obtenção da data a partir do nome do arquivo
 */
public final class FileOptions {

    /**
     * Package-private fields set directly; each starts as false.
     */
    boolean whatsAppMask;
    boolean shortMask;
    boolean defaultMask;
    boolean longMask;

}
