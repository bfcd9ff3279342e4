/*
 * Sets file modification times by running shell touch commands through su, and works out the
 * target date for a file from its EXIF data or the digits in its name. testTouch tries each touch
 * syntax on a scratch file, measures the gap between the requested and the observed time, saves
 * that gap and returns a command type code. buildCommand turns a date, that code and a path into a
 * shell string, subtracting the saved gap; rebuildCommand retries with a corrected date when the
 * result is off by less than a day. The static util is assigned in the constructor, so an instance
 * must exist before the static helpers are called.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.calsalix.filetimestamp.table.TimestampEntry;
import br.com.calsalix.helper.AppUtils;
import br.com.calsalix.helper.PackageInfoHelper;
import br.com.calsalix.pogfiledialog.FileDialog;
import br.com.calsalix.settings.ShellExecutor;

import java.io.File;
import java.util.Date;
import java.util.List;

public final class TouchManager {
    
    /**
     * One shell runner, shared by all instances, runs every su command issued here.
     */
    static ShellExecutor shell = new ShellExecutor();
    /**
     * Reset at the start of each testTouch run and set when the first test phase sees "Value too
     * large" in the command output; it does not change the returned code.
     */
    boolean valueTooLarge = false;

    Activity activity;

    FileLogger logger;
    static AppUtils util;
    /**
     * Text describing where the last date came from, including the raw attribute or digit string;
     * dateFromExif and dateFromName overwrite it on every call.
     */
    String maskInfo;
    /**
     * Number of syntax variants tried in each test phase, matching cases 1 to 7 in buildCommand.
     */
    int maxTests = 7;
    /**
     * Slots 1 to 7 hold the request dates for the plain and local touch tests, and slots 11 to 17
     * hold those for the busybox tests (i + 10). The loops shown here never read slots 0 and 8 to
     * 10.
     */
    String[] expectedDates = new String[18];

    /**
     * Both are overwritten by each buildCommand call, and testTouch also sets timeDifference, so
     * they only reflect the most recent call.
     */
    public Date adjustedDate;
    public long timeDifference = 0;

    private SharedPreferences prefs;

    /**
     * Request code for the Android system file picker; getFileFromIntent accepts this value and
     * this value + 1.
     */
    public final int requestCode = 1234;


    /**
     * Fills the test date table and sets the static util, which every instance shares; each new
     * instance replaces the util set by the previous one.
     */
    TouchManager(Activity activ){
        expectedDates[0] = "01/01/2000 00:00:00";
        expectedDates[1] = "02/02/2001 11:59:59";
        expectedDates[2] = "02/02/2002 11:59:59";
        expectedDates[3] = "02/02/2003 11:59:59";
        expectedDates[4] = "02/02/2004 11:59:59";
        expectedDates[5] = "02/02/2005 11:59:59";
        expectedDates[6] = "02/02/2006 11:59:59";
        expectedDates[7] = "02/02/2007 11:59:59";
        expectedDates[8] = "01/01/2000 00:00:00";
        expectedDates[9] = "01/01/2000 00:00:00";
        expectedDates[10] = "01/01/2000 00:00:00";
        expectedDates[11] = "02/02/2011 11:59:59";
        expectedDates[12] = "02/02/2012 11:59:59";
        expectedDates[13] = "02/02/2013 11:59:59";
        expectedDates[14] = "02/02/2014 11:59:59";
        expectedDates[15] = "02/02/2015 11:59:59";
        expectedDates[16] = "02/02/2016 11:59:59";
        expectedDates[17] = "02/02/2017 11:59:59";
        
        util = new AppUtils(activ);

        this.activity = activ;
        this.logger = new FileLogger(activity, "UtilLocal");
    }

    /**
     * Reads the "root" flag through util; a NullPointerException follows if no instance has been
     * constructed yet.
     */
    public static boolean isRooted() {
        return util.loadBoolean("root", false);
    }

    /**
     * Returns true only when external storage is mounted and the path exists; in both failure
     * cases it shows an alert and returns false.
     */
    public static boolean checkStorageDir(String fullPath) {
        boolean verif = false;

        if(!AppUtils.isExternalStorageMounted()){
            util.showAlert(R.string.atencao, R.string.msg_sd_nao_disponivel);
        }else{
            File fdir = new File(fullPath);
            if(!fdir.exists()){
                util.showAlert(R.string.atencao, R.string.msg_dir_nao_existe);
            }else{
                verif = true;
            }
        }

        return verif;
    }

    /**
     * Returns the int stored under "touch"; this method does not save that value.
     */
    public static int getTouchMode() {
        return (util.loadInt("touch"));
    }

    /**
     * Reads "dif" from the private "pog" preferences of util's activity, defaulting to 0 when it
     * was never stored.
     */
    public static long getSavedDifference(){
        return util.activity.getSharedPreferences("pog", Context.MODE_PRIVATE).getLong("dif", 0);
    }

    /**
     * Return codes: 1 to 7 mean plain touch, 61 to 67 mean the local binary at getTouchPath, 11 to
     * 17 mean busybox touch, 0 means the output reported "not found" or "unknown option", and 99
     * means no variant produced the requested date. On a match, the gap between the file's actual
     * time and the requested time is saved under "dif" so later commands can compensate. For
     * example, requesting 02/02/2001 11:59:59 and reading back 14:59:59 the same day saves
     * 10,800,000 ms.
     */
    public final int testTouch(Activity activ, boolean forceBusybox){
        logger.writeDebug("Início TestaTouch-----------------------");

        valueTooLarge = false;

        String teste;
        // A scratch file in the app's private data directory. Each variant touches it in turn, and
        // its lastModified value is read back after each command.
        String arquivoTeste = "/data/data/" + activ.getPackageName() + "/teste.tst";
        String dataEsperadaTeste;
        int retorno = 0;

        util.writeFile(arquivoTeste, "test data");

        logger.writeDebug("Zera diferença");
        // buildCommand subtracts the difference that getSavedDifference returns, so the difference
        // is cleared before any test command is built and the raw test dates are requested.
        util.saveLong("dif", 0);
        logger.writeDebug("Diferença lida: " + String.valueOf(getSavedDifference()));

        // The first phase is skipped when the busybox preference is on, so only the busybox
        // variants below are tried.
        if(!isForceBusybox()){
            for(int i = 1; i <= maxTests; i++){

                List<String> resultLines;

                // A true forceBusybox argument selects types 61 to 67, which buildCommand maps to
                // the local binary; false selects the plain touch types 1 to 7.
                if(forceBusybox){
                    logger.writeDebug("\nTeste " + String.valueOf(i + 60) + ":");
                    teste = buildCommand(AppUtils.parseDate(expectedDates[i], "MM/dd/yyyy HH:mm:ss"), i + 60, arquivoTeste);
                    String[] cmd = new String[]{teste};
                    resultLines = shell.runCommands("su", cmd);

                }else{
                    logger.writeDebug("\nTeste " + String.valueOf(i) + ":");
                    teste = buildCommand(AppUtils.parseDate(expectedDates[i], "MM/dd/yyyy HH:mm:ss"), i, arquivoTeste);
                    String[] cmd = new String[]{teste};
                    resultLines = shell.runCommands("su", cmd);
                }

                for(String currentLine: resultLines){

                    logger.writeDebug(currentLine);

                    // Any output line saying touch is missing or an option is unknown ends the
                    // whole test with 0; later variants are not tried.
                    if(currentLine.contains("touch: not found") | currentLine.contains("unknown option")){
                        // não exibir msg
                        retorno = 0;
                        return retorno;

                    }else if(currentLine.contains("Value too large")){
                        valueTooLarge = true;
                    }
                }
                File fExec = new File(arquivoTeste);

                dataEsperadaTeste = expectedDates[i + 10];
                logger.writeDebug("Data arquivo após touch: " + new Date(fExec.lastModified()).toString());
                logger.writeDebug("Data esperada:           " + AppUtils.parseDate(dataEsperadaTeste, "MM/dd/yyyy HH:mm:ss"));

                // A variant counts as working when the formatted lastModified text contains the
                // MM/dd/yyyy part of the requested date; only the day has to match. The time
                // offset is measured below, not required to be zero.
                if(AppUtils.formatDateTime(new Date(fExec.lastModified())).contains(expectedDates[i].substring(0, 10))){
                    // Actual time minus requested time, in milliseconds; it is positive when the
                    // file ends up later than requested.
                    timeDifference = fExec.lastModified() - AppUtils.parseDate(expectedDates[i], "MM/dd/yyyy HH:mm:ss").getTime();
                    util.saveLong("dif", timeDifference);
                    logger.writeDebug("Diferença calculada: " + String.valueOf(timeDifference));
                    logger.writeDebug("Fim TestaTouch.");
                    if(forceBusybox){
                        retorno = i + 60;
                        logger.writeDebug("Touch tipo " + String.valueOf(retorno));
                        return retorno;
                    }else{
                        retorno = i;
                        logger.writeDebug("Touch tipo " + String.valueOf(retorno));
                        return retorno;
                    }
                }
            }
        }

        // teste 11 em diante
        for(int i = 1; i <= maxTests; i++){

            logger.writeDebug("\nTeste " + String.valueOf(i + 10) + ":");

            teste = buildCommand(AppUtils.parseDate(expectedDates[i + 10], "MM/dd/yyyy HH:mm:ss"), i + 10, arquivoTeste);
            String[] cmd = new String[]{teste};

            List<String> resultLines = shell.runCommands("su", cmd);

            for(String currentLine: resultLines){

                logger.writeDebug(currentLine);

                // This check is broader than the one in the first phase: any line containing "not
                // found" ends the test with 0.
                if(currentLine.contains("not found") | currentLine.contains("unknown option")){
                    //não exibe msg
                    retorno = 0;
                    return retorno;
                }
            }

            File fEx = new File(arquivoTeste);

            dataEsperadaTeste = expectedDates[i + 10];
            logger.writeDebug("Data arquivo após touch: " + new Date(fEx.lastModified()).toString());
            logger.writeDebug("Data esperada:           " + AppUtils.parseDate(dataEsperadaTeste, "MM/dd/yyyy HH:mm:ss"));

            if(AppUtils.formatDateTime(new Date(fEx.lastModified())).contains(expectedDates[i + 10].substring(0, 10))){
                timeDifference = fEx.lastModified() - AppUtils.parseDate(expectedDates[i + 10], "MM/dd/yyyy HH:mm:ss").getTime();
                util.saveLong("dif", timeDifference);
                logger.writeDebug("Diferença calculada: " + String.valueOf(timeDifference));
                logger.writeDebug("Fim TestaTouch.");
                retorno = i + 10;
                logger.writeDebug("Touch tipo " + String.valueOf(retorno));
                return retorno;
            }
        }

        logger.writeDebug("Fim TestaTouch, 99");
        // Reached only when all variants ran without an abort line and without a matching date.
        retorno = 99;//nada funcionou

        return retorno;
    }

    /**
     * Accepts results from two pickers: the app's FileDialog (its REQUEST_CODE or that + 1) and
     * the Android picker (this.requestCode or that + 1, with non-null data, the path resolved by
     * util.getPathFromUri). It returns an empty string when neither matches or the path does not
     * exist; in the latter case it also shows an alert.
     */
    public final String getFileFromIntent(int requestCode, int resultCode, Intent data, boolean returnOnlyDirectory){

        String selectedFilePath = "";

        // Explorer do APP, formato dialog
        if((requestCode == FileDialog.REQUEST_CODE | requestCode == FileDialog.REQUEST_CODE + 1) & resultCode == Activity.RESULT_OK){
            selectedFilePath = data.getStringExtra(FileDialog.FILE_SELECTED_KEY);
            logger.writeDebug("getFileFromExplorer - Arquivo recebido do explorer do APP: " + selectedFilePath);
        }

        // Explorer padrão do Android
        if((requestCode == this.requestCode | requestCode == this.requestCode + 1) & resultCode == Activity.RESULT_OK & data != null) {
            Uri selectedUri = data.getData();
            selectedFilePath = util.getPathFromUri(selectedUri);
            logger.writeDebug("getFileFromExplorer - Arquivo recebido do explorer do Android: " + selectedFilePath);

            // Only the Android picker branch honours returnOnlyDirectory, and only when the
            // resolved path exists; the path is then replaced by its parent directory.
            if(returnOnlyDirectory){
                logger.writeDebug("getFileFromExplorer - obtendo diretório apenas");
                if(AppUtils.fileExists(selectedFilePath)) {
                    logger.writeDebug("getFileFromExplorer - obtendo diretório apenas - arquivo não existe");
                    selectedFilePath = new File(selectedFilePath).getParent();
                    logger.writeDebug("getFileFromExplorer - obtendo diretório apenas - diretório: " + selectedFilePath);
                }
            }
        }

        // checagens básicas de existência e atualização de caminho
        if(selectedFilePath.length() > 0){
            if(AppUtils.fileExists(selectedFilePath)){
                if(isSdcardEnabled() == true){
                    // With the sdcard preference on, a leading "/storage/emulated/0" is rewritten
                    // to "/sdcard", so "/storage/emulated/0/DCIM/a.jpg" becomes
                    // "/sdcard/DCIM/a.jpg".
                    selectedFilePath = selectedFilePath.replace("/storage/emulated/0", "/sdcard");
                }
            }else{
                logger.writeDebug("getFileFromExplorer - Arquivo não existe");
                selectedFilePath = "";
                util.showAlert(R.string.atencao, R.string.msg_arq_nao_existe);
            }
        }

        return selectedFilePath;
    }

    /**
     * Types above 60 use the local binary and types 11 to 60 use busybox touch, each reduced to 1
     * to 7; for example, 63 becomes case 3 with getTouchPath. Type 0 and unknown types return a
     * message text rather than a command.
     */
    public final String buildCommand(Date date, int commandType, String fileToTouch) {
        String finalString = "";

        logger.writeDebug("Início MontaComando--- ");
        logger.writeDebug("Data recebida no montaComando " + date.toString());

        // The saved difference is subtracted from the requested date. For example, with a saved
        // difference of 10,800,000 ms, a request for 12:00 becomes 09:00, which offsets the shift
        // testTouch observed.
        timeDifference = getSavedDifference();
        adjustedDate = new Date(date.getTime() - timeDifference);

        logger.writeDebug("Data ajustada no montaComando " + adjustedDate.toString());
        logger.writeDebug("Diferença lida : " + String.valueOf(timeDifference));

        // tipo > 60 usa o touch local, tipo > 10 usa busybox touch
        String finalCommand = "touch";
        if(commandType > 60){
            commandType -= 60;
            finalCommand = getTouchPath();
        }else if(commandType > 10){
            commandType -= 10;
            finalCommand = "busybox touch";
        }

        // caminho entre aspas simples para o shell não interpretar o nome do arquivo
        String quotedFile = "'" + fileToTouch.replace("'", "'\\''") + "'";

        switch (commandType) {
            case 1:
                // touch -t time-since-epoch-seconds "file name"
                finalString = finalCommand + " -t " + String.valueOf(adjustedDate.getTime() / 1000) + " " + quotedFile;
                break;

            case 2:
                // touch -t YYYYMMDD.HHMMSS "file name"
                String strDate = AppUtils.formatDate(adjustedDate, "yyyyMMdd.HHmmss");
                finalString = finalCommand + " -t " + strDate + " " + quotedFile;
                break;

            case 3:
                // touch -d YYYY-MM-DDTHH:MM:SS[.SSS]+|-HH:MM "file name"
                String strDate2 = AppUtils.formatDate(adjustedDate, "yyyy-MM-ddHH:mm:ss");
                // Inserts the "T" separator and a fraction into the joined text. For example,
                // "2001-02-0211:59:59" splits into "2001-02-02" and "11:59:59", giving
                // "2001-02-02T11:59:59.00".
                strDate2 = strDate2.substring(0,10) + "T" + strDate2.substring(10,18) + ".00";
                finalString = finalCommand + " -d " + strDate2 + " " + quotedFile;
                break;

            case 4:
                String strDate3 = AppUtils.formatDate(adjustedDate, "yyyyMMdd.HHmmss");
                finalString = finalCommand + " -d " + strDate3 + " " + quotedFile;
                break;

            case 5:
                String strDate4 = AppUtils.formatDate(adjustedDate, "yyyy-MM-dd HH:mm:ss");
                // This date contains a space, so it is wrapped in single quotes to stay one shell
                // argument.
                finalString = finalCommand + " -d '" + strDate4 + "' " + quotedFile;
                break;

            case 6:
                String strDate5 = AppUtils.formatDate(adjustedDate, "yyyyMMddHHmm.ss");
                finalString = finalCommand + " -t " + strDate5 + " " + quotedFile;
                break;

            case 7:
                String strDate6 = AppUtils.formatDate(adjustedDate, "yyyyMMddHHmm");
                finalString = finalCommand + " -t " + strDate6 + " " + quotedFile;
                break;

            case 0:
                finalString = "Touch not found - Acme";
                break;

            default:
                finalString = "Touch not run perfectly - Acme";

        }

        logger.writeDebug("Comando montado: " + finalString);
        return finalString;
    }

    /**
     * Returns an empty string when the observed date equals the expected one, or when they differ
     * by one day (86,400,000 ms) or more; otherwise it returns a new command. buildCommand then
     * also subtracts the saved difference from the mirrored date.
     */
    public final String rebuildCommand(Date expectedDate, Date currentDate, int command, String fileToTouch) {

        String result = "";
        // The adjusted date is expectedDate minus (current - expected). Example: expected 12:00
        // and current 11:00 give difference -3,600,000 and an adjusted date of 13:00.
        long difference = currentDate.getTime() - expectedDate.getTime();
        Date adjustedDate = new Date(expectedDate.getTime() - difference);

        logger.writeDebug("Diferença: " + String.valueOf(difference));
        if(difference != 0) {
            boolean differenceToBeIgnored = (difference >= 86400000) | (difference <= -86400000);

            if (!differenceToBeIgnored) {

                logger.writeDebug("Nova data a ser utilizada: " + util.getFormattedDate(adjustedDate));
                result = buildCommand(adjustedDate, command, fileToTouch);
            } else{
                logger.writeDebug("Não vai refazer pois a diferença é maior que 1 dia");
            }
        }else{
            logger.writeDebug("Não vai remontar pois não tem diferença");
        }
        return(result);
    }

    // fotos
    public final Date dateFromExif(File currentFile1){

        Date retorno = null;
        ExifInterface fileExif;

        try{
            fileExif = new ExifInterface(currentFile1.getPath());
            String attribute = fileExif.getAttribute(ExifInterface.TAG_DATETIME);
            if(attribute == null){
                attribute = "";
            }
            maskInfo = "JPEG EXIF: " + attribute;
            String dataSeca = attribute.replace(":", "").replace(" ", "");
            if(dataSeca.length() > 14){
                dataSeca = dataSeca.substring(0,14);
            }
            if(AppUtils.isValidDateTime(dataSeca)){
                retorno = AppUtils.parseDate(dataSeca, "yyyyMMddHHmmss");
            }else{
                retorno = null;
            }
        }catch(Exception e){
            logger.reportException(e);
        }

        return(retorno);
    }

    /**
     * Builds a digit string from the file name and parses it according to the mask flags. It
     * returns null when no mask applies or validation fails.
     */
    public final Date dateFromName(File currentFile, FileOptions options){

        Date retorno = null;
        String nomeArq = currentFile.getName();
        maskInfo = null;

        boolean forWhats = false;

        if(options.whatsAppMask) {
            // Only with the WhatsApp mask on. "IMG-20010202-WA0125.jpg" becomes digits
            // "20010202000125".
            if(nomeArq.contains("-WA")){
                logger.writeDebug(nomeArq + ": pode ser Whats: " + nomeArq.replace("-WA","00"));
                nomeArq = nomeArq.replace("-WA","00");
                maskInfo = "WhatsApp Mask: " + nomeArq;
                forWhats = true;
            }
        }

        // Plain, non-WhatsApp names when the default mask is off. When shortMask and longMask
        // are both set, the long-mask result overwrites the 2-year one.
        if(!forWhats && !options.defaultMask){
            if(options.shortMask){
                // yyMMddHHmmss
                String numeros = "";
                char[] letras = nomeArq.toCharArray();
                for(int k=0; k<letras.length; k++){
                    if (Character.isDigit(letras[k])){
                        numeros +=letras[k];
                    }
                }

                // Keeps the first 12 digits, for yyMMddHHmmss. They are validated with a "20"
                // prefix, so "010202115959" is checked as "20010202115959".
                if(numeros.length() > 12) {
                    numeros = numeros.substring(0, 12);
                }

                if(maskInfo == null){
                    maskInfo = "Generic Mask 2y: " + numeros;
                }

                if (AppUtils.isValidDateTime("20" + numeros)){
                    logger.writeDebug(nomeArq + ": Generic Date 2y: " + numeros);
                    retorno = AppUtils.parseDate(numeros, "yyMMddHHmmss");
                }else{
                    logger.writeDebug(nomeArq + ": Máscara Inválida (2y): " + numeros);
                    retorno = null;
                    // Returns at once, so a failed 2-year parse skips the long-mask check even
                    // when longMask is set.
                    return retorno;
                }
            }
            if(options.longMask){
                String numeros = "";
                char[] letras = nomeArq.toCharArray();
                for(int k=0; k<letras.length; k++){
                    if (Character.isDigit(letras[k])){
                        numeros +=letras[k];
                    }
                }

                if(maskInfo == null){
                    maskInfo = "Generic Long Mask: " + numeros;
                }

                // Exactly 13 digits are read as milliseconds since the epoch. The value is
                // accepted only between 315,360,000,000 ms (3650 days) before now and
                // 31,536,000,000 ms (365 days) after now.
                if(numeros.length() == 13) {
                    Long lnumeros = Long.valueOf(numeros);
                    Date dataLong = new Date(lnumeros);
                    long futuro = new Date().getTime() + 31536000000L;//1 ano
                    long passado = new Date().getTime() - 315360000000L;//10 anos
                    if(dataLong.getTime() < futuro && dataLong.getTime() > passado) {
                        logger.writeDebug(nomeArq + ": Generic Date Long: " + numeros);
                        retorno = new Date(Long.valueOf(numeros));
                    }else{
                        // Out-of-range values append " <|> " and wrong lengths append " != 13" to
                        // maskInfo, so the details dialog can show why the name was rejected.
                        maskInfo += " <|> ";
                        logger.writeDebug(nomeArq + ": Máscara Inválida: " + numeros);
                        retorno = null;
                    }
                }else{
                    maskInfo += " != 13";
                    retorno = null;
                }
            }
        }else{
            // Covers WhatsApp names and the default mask. It keeps the first 14 digits and parses
            // them as yyyyMMddHHmmss.
            String numeros = "";
            char[] letras = nomeArq.toCharArray();
            for(int k=0; k<letras.length; k++){
                if (Character.isDigit(letras[k])){
                    numeros +=letras[k];
                }
            }
            if(numeros.length() > 14) {
                numeros = numeros.substring(0,14);
            }

            if(maskInfo == null){
                maskInfo = "Generic Mask: " + numeros;
            }

            // For a 14-digit WhatsApp string, the last six digits are a count of seconds converted
            // to HHmmss. For example, "20010202000125" has x2 = 125, which gives 0 h 2 min 5 s and
            // "20010202000205".
            if(forWhats && numeros.length() == 14){
                String x1 = numeros.substring(0,8);
                int x2 = Integer.valueOf(numeros.substring(8,14));
                int sec = (x2 % 60);
                int aux = x2 / 60;
                int min = (aux % 60);
                int hor = (aux / 60);

                String novo = x1+String.format("%02d%02d%02d",hor,min,sec);
                numeros = novo;
            }

            if(AppUtils.isValidDateTime(numeros)){
                logger.writeDebug(nomeArq + ": Generic Date: " + numeros);
                retorno = AppUtils.parseDate(numeros, "yyyyMMddHHmmss");
            }else{
                logger.writeDebug(nomeArq + ": Máscara Inválida: " + numeros);
                retorno = null;
            }
        }

        return(retorno);
    }

    /**
     * Shows the entry at position in a dialog. Status 0 shows the error icon, 1 shows the success
     * icon and any other value shows the warning icon. Tapping the icon closes the dialog.
     */
    public final void showFileDetails(Context context, int position, List<TimestampEntry> filesList, final Callback callback){
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_file_details);
        dialog.setTitle("Details");

        final TimestampEntry entry = filesList.get(position);

        ((TextView) dialog.findViewById(R.id.textViewNomeArquivo)).setText(entry.path);
        ((TextView) dialog.findViewById(R.id.textViewDataAtual)).setText(entry.currentDateText);
        ((TextView) dialog.findViewById(R.id.textViewDataOriginal)).setText(entry.originalDateText);
        ((TextView) dialog.findViewById(R.id.textViewDataEsperada)).setText(entry.expectedDateText);
        ((TextView) dialog.findViewById(R.id.textViewFonte)).setText(entry.sourceText);
        final TextView txtMsg = (TextView) dialog.findViewById(R.id.textViewMensagem) ;
        txtMsg.setText(entry.message);
        final ImageView imgStatus = ((ImageView) dialog.findViewById(R.id.imageView7));

        final Button btnPremium = (Button) dialog.findViewById(R.id.buttonPremium);

        btnPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the dialog closes.
                callback.onFinished();
                dialog.dismiss();
            }
        });

        switch(entry.status) {
            case 0:
                imgStatus.setImageResource(R.drawable.arq_errado);
                break;
            case 1:
                imgStatus.setImageResource(R.drawable.arq_certo);
                break;
            default:
                imgStatus.setImageResource(R.drawable.arq_advertencia);
                // The premium button appears only for a warning whose message equals the
                // free-quantity string while MainActivity.isPremium is false.
                if(txtMsg.getText().toString().equals(activity.getString(R.string.qtde_free_mensagem))
                        && MainActivity.isPremium == false){
                    btnPremium.setVisibility(View.VISIBLE);
                }

        }

        imgStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows a path with three actions: copy it to the clipboard, open it as text/plain, or share
     * it. If no app can handle the intent, or the intent fails, the exception is caught and an
     * alert is shown.
     */
    public final void showLogDialog(String title, final String path){

        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_log_backup);

        ((TextView) dialog.findViewById(R.id.textViewPath)).setText(path);
        ((TextView) dialog.findViewById(R.id.textViewTitulo)).setText(title);

        Button btnCopiar;
        Button btnTxtEditor;
        Button btnShare;

        btnCopiar = (Button) dialog.findViewById(R.id.buttonCopiarPath);
        btnTxtEditor = (Button) dialog.findViewById(R.id.buttonAbrirArquivo);
        btnShare = (Button) dialog.findViewById(R.id.buttonShare);

        btnCopiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = android.content.ClipData.newPlainText("Copied Text", path);
                clipboard.setPrimaryClip(clip);

                util.showToast(activity.getString(R.string.msg_path_copiado));
            }
        });

        btnTxtEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        i.setDataAndType(FileProvider.getUriForFile(activity, "br.com.calsalix.filetimestamp.provider", new File(path)), "text/plain");
                    }else{
                        i.setDataAndType(Uri.fromFile(new File(path)), "text/plain");
                    }

                    activity.startActivity(i);
                }catch(Exception ex){
                    ex.printStackTrace();
                    util.showAlert(R.string.atencao, R.string.msg_aplicativo_nao_encontrado);
                }
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    Intent mailer = new Intent();
                    mailer.setAction(Intent.ACTION_SEND);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        mailer.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri uri = FileProvider.getUriForFile(activity, "br.com.calsalix.filetimestamp.provider", new File(path));
                        mailer.setType("text/plain");
                        // On N and later the file is sent as EXTRA_STREAM; older versions set it
                        // as the intent data.
                        mailer.putExtra(Intent.EXTRA_STREAM, uri);
                    }else{
                        mailer.setDataAndType(Uri.fromFile(new File(path)), "text/plain");
                    }

                    activity.startActivity(mailer);
                }catch(Exception ex){
                    ex.printStackTrace();
                    util.showAlert(R.string.atencao, R.string.msg_aplicativo_nao_encontrado);
                }
            }
        });

        dialog.show();
    }

    /**
     * The private location of the touch binary that buildCommand uses for command types above 60.
     */
    public final String getTouchPath(){
        return "/data/data/" + activity.getPackageName() + "/touch";
    }

    public final String getAppName() {
        PackageInfoHelper pk = new PackageInfoHelper(activity);
        return pk.getAppName();
    }

    public final String getVersionName() {
        PackageInfoHelper pk = new PackageInfoHelper(activity);
        // The "chkForcarOldVersion" preference makes this report "1.0" instead of the installed
        // version.
        return isForceOldVersion()? "1.0" : pk.getAppVersion();
    }

    /**
     * Each of these getters reads one boolean from the default preferences. They default to false
     * except chkTestarSempre and chkBackup, which default to true.
     */
    public final boolean isHashEnabled(){
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("chkHash", false);
    }

    public final boolean isSdcardEnabled(){
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("chkSdcard", false);
    }

    public final boolean isHiddenEnabled(){
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("chkHidden", false);
    }

    public final boolean isAlwaysTest(){
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("chkTestarSempre", true);
    }

    public final boolean isBackupEnabled(){
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("chkBackup", true);
    }

    public final boolean isDebugEnabled(){
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("chkDebug", false);
    }

    public final boolean isSleepDisabled(){
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("chkSemSleep", false);
    }

    public final boolean isForceLocalTouch(){
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("chkForcarTouchLocal", false);
    }

    public final boolean isForceBusybox(){
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("chkForcarBusybox", false);
    }

    public final boolean isForceOldVersion(){
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("chkForcarOldVersion", false);
    }

    public final boolean isAndroidExplorerEnabled(){
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("chkAndroidFileExplorer", false);
    }

    /**
     * The quantity is stored as a string under "txtQtde"; a missing or unparseable value gives
     * 100. The method also caches the default preferences in prefs.
     */
    public final int getTestQuantity(){
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        int retorno = 100;
        try{
            retorno = Integer.parseInt(prefs.getString("txtQtde", "100"));
        }catch(Exception er){
            //nada
        }
        return retorno;
    }



}
