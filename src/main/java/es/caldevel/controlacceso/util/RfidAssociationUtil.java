/*
 * Holds one RFID association run as a process-wide singleton: the tickets loaded for a booking,
 * the subset being edited, and a cursor that each scanned RFID fills before moving on. setBarcodes
 * loads tickets and picks a mode and step, setAssociationMode rebuilds editedCodes, and each scan
 * goes through stablishRfidToActualPosition, which writes the RFID and calls passToNextPosition to
 * advance, test completion and offer overwrites. After a server check,
 * allRfidCodesNotAreDuplicated records shared RFIDs and setUpdatingDuplicatedCodes(true) re-walks
 * just those positions. Screen feedback reaches the held context only when it is a MainActivity.
 */
package es.caldevel.controlacceso.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import es.caldevel.controlacceso.R;
import es.caldevel.controlacceso.activities.MainActivity;
import es.caldevel.controlacceso.dao.ConfigurationDAO;
import es.caldevel.controlacceso.data.BarcodeData;
import es.caldevel.controlacceso.data.BarcodeDataNew;
import es.caldevel.controlacceso.data.Configuration;
import es.caldevel.controlacceso.data.DuplicatedRfidCodeModel;
import es.caldevel.controlacceso.enums.AssociationMode;
import es.caldevel.controlacceso.enums.AssociationStep;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class RfidAssociationUtil {


    private final String LOG_TAG =  "Palco4_" + RfidAssociationUtil.class.getSimpleName();

    /**
     * Single shared instance; getInstance creates it on the first call and afterwards only swaps
     * the context it reports to.
     */
    private static RfidAssociationUtil instance;
    private HashMap<String, BarcodeDataNew> barcodes = new HashMap<>();
    /**
     * Tickets being associated, in cursor order. The adapter holds this same list object, so it is
     * changed in place (clear, add) and never reassigned, or the rows on screen would stop
     * following it.
     */
    private List<BarcodeDataNew> editedCodes = new ArrayList<>();
    private RvAssociationCodesAdapter adapter;
    /**
     * Weak reference; the UI helpers test it with instanceof, which is false once the reference is
     * cleared, so they then do nothing.
     */
    private WeakReference<Context> context;
    private AssociationStep currentStep = AssociationStep.READ_CODE;
    private AssociationMode associationMode = AssociationMode.ALL_TICKETS;
    private String bookingNumber;
    private String readedCode;
    private String lastRfidReaded;
    /**
     * While true, scanned RFIDs are ignored; passToNextPosition sets it back to false.
     */
    private Boolean pendingOnDialog = false;
    /**
     * Index in editedCodes of the ticket the next RFID goes to; once it reaches editedCodes.size()
     * the batch is finished.
     */
    private int actualUpdatePosition = 0;
    /**
     * Indices into editedCodes whose RFID the server reported as shared with other tickets; only
     * reset clears it, so repeated checks add up.
     */
    private List<Integer> duplicatedIndexs = new ArrayList<>();
    /**
     * Ticket codes the server listed for those shared RFIDs, which can include tickets outside
     * editedCodes.
     */
    private List<String> codesDuplicated = new ArrayList<>();
    private Integer sessionId;
    private Configuration conf;
    private Boolean isUpdatingDuplicatedCodes = false;
    /**
     * Runs one ahead of the duplicate at the cursor: after setUpdatingDuplicatedCodes(true) it is
     * 1 while duplicatedIndexs.get(0) is being edited.
     */
    private Integer duplicatedPosition = 0;


    //first step visual props
    private final int FIRST_STEP_CARD_HEIGHT = 400;
    /**
     * Card heights in dp; the getters below turn them into pixels for the current screen.
     */
    private final int FIRST_STEP_CARD_HEIGHT_WITH_DATA = 240;
    private final int FIRST_STEP_CARD_HEIGHT_WITH_FINAL_DATA = 147;

    private RfidAssociationUtil(Context context){
        this.context = new WeakReference<>(context);
        // The adapter keeps the context from the first getInstance call, not from later ones.
        adapter = new RvAssociationCodesAdapter(editedCodes, context);
        conf = ConfigurationDAO.getInstance(context.getApplicationContext()).getConfiguration();
    }

    /**
     * Each call makes the given context the target for later UI callbacks.
     */
    public static RfidAssociationUtil getInstance(Context context){
        if(instance == null){
            instance = new RfidAssociationUtil(context);
        } else {
            instance.context = new WeakReference<>(context);
        }

        return instance;
    }

    public void reset(){
        this.readedCode = null;
        this.lastRfidReaded = null;
        this.bookingNumber = null;
        this.currentStep = AssociationStep.READ_CODE;
        this.associationMode = AssociationMode.ALL_TICKETS;
        this.editedCodes.clear();
        // The map is replaced while editedCodes is only cleared, since the adapter holds the
        // editedCodes list object.
        this.barcodes = new HashMap<>();
        this.actualUpdatePosition = 0;
        this.duplicatedIndexs.clear();
        this.codesDuplicated.clear();
        this.sessionId = null;
        this.isUpdatingDuplicatedCodes = false;
        this.duplicatedPosition = 0;
        this.adapter.notifyDataSetChanged();
        updateScreen();
    }

    public AssociationStep getCurrentStep(){
        return this.currentStep;
    }

    public void setCurrentStep(AssociationStep newStep){
        this.currentStep = newStep;
        updateScreen();
    }

    public void setAssociationMode(AssociationMode newMode){
        this.associationMode = newMode;
        updateBarcodesBySelectedMode();
    }
    public String getReadedCode() {
        return readedCode;
    }

    public void setReadedCode(String readedCode) {
        this.readedCode = readedCode;
    }

    /**
     * Tickets are keyed by code, so a repeated code keeps only its last entry; session and locator
     * come from the first element. An empty list leaves both unchanged and the map empty, which
     * leads to SELECT_TICKETS_QUANTITY when the config allows several codes.
     */
    public void setBarcodes(List<BarcodeDataNew> receivedBarcodes){
        this.barcodes.clear();
        boolean firstItem = true;

        for(BarcodeDataNew bdn : receivedBarcodes){
            if(firstItem){
                this.sessionId = bdn.getSessionId();
                this.bookingNumber = bdn.getLocator();
                firstItem = false;
            }
            barcodes.put(bdn.getCode(), bdn);
        }

        checkAutoSelectModeOfAssociation();
    }

    /**
     * Total shown to the operator: the number of duplicate positions while re-walking duplicates,
     * every loaded ticket in ALL_TICKETS mode, otherwise 1.
     */
    public String getTicketsQuantity(){
        if(isUpdatingDuplicatedCodes){
            return String.valueOf(this.duplicatedIndexs.size());
        }

        if(associationMode == AssociationMode.ALL_TICKETS){
            return String.valueOf(this.barcodes.size());
        }

        return String.valueOf(1);
    }

    /**
     * Count of tickets done so far. In duplicate mode duplicatedPosition is one ahead, so with 2
     * duplicates the value goes 0, 1, 2 as each is rescanned.
     */
    public String getActualUpdatePosition(){

        if(isUpdatingDuplicatedCodes){
            return String.valueOf(this.duplicatedPosition - 1);
        }

        return String.valueOf(this.actualUpdatePosition);
    }

    public String getBookingNumber() {
        return this.bookingNumber;
    }

    public RvAssociationCodesAdapter getAdapter(){
        return this.adapter;
    }

    public void reloadAdapter(){
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Assigns a scanned RFID to the ticket at the cursor, then advances. It fails with an error
     * toast and sound when the cursor is past the end, or when the RFID equals the previous scan
     * or already sits on any edited ticket, which also rejects rescanning the same RFID onto a
     * duplicate position.
     */
    public void stablishRfidToActualPosition(String readedRfid){

        if(this.pendingOnDialog){
            return;
        }

        // Normal mode ends once the cursor passes the last index; duplicate mode ends once
        // duplicatedPosition exceeds the count, which passToNextPosition causes after the last
        // duplicate.
        if((this.actualUpdatePosition > this.editedCodes.size()-1 && !this.isUpdatingDuplicatedCodes)
            || (this.isUpdatingDuplicatedCodes && this.duplicatedPosition > this.duplicatedIndexs.size())){

            showInvalidToast(context.get().getString(R.string.error_all_codes_associated));
            playAudio(false);
            return;
        }

        if(readedRfid.equals(this.lastRfidReaded) || rfidCodeAlreadyAssociated(readedRfid)){
            showInvalidToast(context.get().getString(R.string.error_rfid_code_already_readed));
            playAudio(false);
            return;
        }

        this.editedCodes.get(this.actualUpdatePosition).setRfidCode(readedRfid);
        this.lastRfidReaded = readedRfid;

        this.adapter.notifyDataSetChanged();
        playCardSucessAssociationAnimation();
        playAudio(true);
        passToNextPosition();
    }

    /**
     * @return bool completed
     * */
    public boolean checkIfIsCompleted(boolean postProcessed){

        // Complete only when every edited ticket has a non-empty RFID and the cursor has left the
        // list (normal mode) or passed the last duplicate. An empty editedCodes counts as
        // complete, since 0 <= -1 fails.
        if(!allBarcodesHaveRfid() || (this.actualUpdatePosition <= this.editedCodes.size()-1 && !isUpdatingDuplicatedCodes)){
            return false;
        }

        if(isUpdatingDuplicatedCodes && this.duplicatedPosition <= this.duplicatedIndexs.size()){
            return false;
        }

        // With postProcessed false the run also leaves duplicate mode and notifies MainActivity;
        // passToNextPosition passes false, so this fires on the step that finishes the run.
        if(context.get() instanceof MainActivity && !postProcessed){
            this.isUpdatingDuplicatedCodes = false;
            ((MainActivity) context.get()).markCompleteSecondStepAssociation();
        }

        return true;
    }

    public BarcodeDataNew[] getCodes(){

        return this.editedCodes.toArray(new BarcodeDataNew[this.editedCodes.size()]);
    }

    /**
     * Besides returning the array, this grows editedCodes and so the rows the adapter shows;
     * calling it again adds nothing, because codes already present are skipped.
     */
    public BarcodeDataNew[] getCodesWithDuplicatedAsNull(){
        //añadir código duplicados como null
        for(String code : this.codesDuplicated){
            if(!checkIfIsInEditedCodes(code)){
                BarcodeDataNew newData = new BarcodeDataNew();
                newData.setCode(code);
                newData.setRfidCode(null);
                this.editedCodes.add(newData);
            }
        }

        return this.editedCodes.toArray(new BarcodeDataNew[this.editedCodes.size()]);
    }

    /**
     * Keeps edited tickets whose entry in validated exists with validation result 0; tickets
     * missing from the map are dropped.
     */
    public BarcodeDataNew[] getCorrectBarcodes(HashMap<String, BarcodeData> validated){
        List<BarcodeDataNew> filtered = new ArrayList<>();
        for(BarcodeDataNew bd : this.editedCodes){

            BarcodeData bdValidation = validated.get(bd.getCode());

            if(bdValidation == null || bdValidation.getValidationResult() != 0){
                continue;
            }

            filtered.add(bd);
        }

        return filtered.toArray(new BarcodeDataNew[filtered.size()]);
    }

    /**
     * Acts only when the ticket at the cursor already has an RFID, the config does not overwrite
     * all codes, and duplicates are not being re-walked. If overwriting is forbidden the ticket is
     * skipped, and because passToNextPosition calls back here, a run of already-associated tickets
     * is skipped in one go; otherwise a confirm dialog is requested.
     */
    public void checkIfCurrentNeedOverwritePopup() {

        if(this.actualUpdatePosition > this.editedCodes.size()-1){
            return;
        }

        BarcodeDataNew barcode = this.editedCodes.get(actualUpdatePosition);
        if(barcode.getRfidCode() != null && !barcode.getRfidCode().isEmpty()
            && !conf.getOnlineConfRfidOverwriteAllCodes() && !this.isUpdatingDuplicatedCodes){

            if(!conf.getOnlineConfRfidAllowOverwriteCodes()){
                passToNextPosition();
                return;
            }

            showOverwriteDialog(barcode);
        }
    }

    /**
     * Converts dp to pixels and truncates: 400 dp at a density of 2.625 gives 1050 px.
     */
    public int getFirstStepCardStartHeight(Resources resources){
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.FIRST_STEP_CARD_HEIGHT, resources.getDisplayMetrics());
    }

    public int getFirstStepCardHeightWithData(Resources resources){
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.FIRST_STEP_CARD_HEIGHT_WITH_DATA, resources.getDisplayMetrics());
    }

    public int getFirstStepCardHeightWithFinalData(Resources resources){
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.FIRST_STEP_CARD_HEIGHT_WITH_FINAL_DATA, resources.getDisplayMetrics());
    }

    /**
     * Normal mode steps the cursor by one; duplicate mode jumps to the next stored index.
     */
    public void passToNextPosition(){
        if(this.isUpdatingDuplicatedCodes){
            if(this.duplicatedPosition < this.duplicatedIndexs.size()){
                this.actualUpdatePosition = this.duplicatedIndexs.get(this.duplicatedPosition);
            }else{
                // Past the last duplicate the cursor leaves the list, as at the end of a batch.
                this.actualUpdatePosition = this.editedCodes.size();
            }
            // Advanced before the completion check, which the screen also runs on its own.
            this.duplicatedPosition++;
        }else{
            this.actualUpdatePosition++;
        }
        // From here scans are accepted again, whether the move came from a scan, a skipped
        // overwrite or another caller.
        pendingOnDialog = false;
        checkIfIsCompleted(false);
        checkIfCurrentNeedOverwritePopup();
        updateReadedTicketsNumber();
    }

    /**
     * Also advances once: true moves the cursor to the first duplicate index, while false steps
     * the normal cursor forward by one.
     */
    public void setUpdatingDuplicatedCodes(Boolean status){
        this.isUpdatingDuplicatedCodes = status;

        passToNextPosition();
        updateScreen();
        updateReadedTicketsNumber();

    }

    public void setPendingOnDialog(Boolean pendingOnDialog) {
        this.pendingOnDialog = pendingOnDialog;
    }

    public void checkAutoSelectModeOfAssociation(){
        // One ticket, or a config that forbids several, goes straight to associating the scanned
        // ticket; readedCode must already be set, because that mode looks it up.
        if(this.barcodes.size() == 1 || !this.conf.getOnlineConfRfidAllowProcessMultipleCodes()){
            setAssociationMode(AssociationMode.READED_TICKET);
            setCurrentStep(AssociationStep.ASSOCIATE_RFID);
            return;
        }

        setCurrentStep(AssociationStep.SELECT_TICKETS_QUANTITY);
    }

    /**
     * Joins RFIDs in list order: ["A1","B2"] gives "A1,B2", an empty list gives "", and a null
     * RFID is written as the text null by StringBuilder.
     */
    public String getRfidCodesSeparedByComma(){

        StringBuilder sb = new StringBuilder("");

        for(int i = 0; i < this.editedCodes.size(); i++){

            sb.append(this.editedCodes.get(i).getRfidCode());
            if(i != this.editedCodes.size()-1){
                sb.append(",");
            }
        }

        return sb.toString();
    }

    /**
     * Returns false if any server entry lists tickets sharing its RFID other than the single
     * edited ticket holding it. For RFID X with [T1] while T1 holds X, it passes; with [T1, T9]
     * the indices holding X go to duplicatedIndexs and both codes to codesDuplicated. Entries
     * without codes are skipped.
     */
    public boolean allRfidCodesNotAreDuplicated(DuplicatedRfidCodeModel[] duplicatedCodesResponse){

        boolean allAreCorrect = true;

        for(DuplicatedRfidCodeModel dc : duplicatedCodesResponse){

            if(dc.getCodes() == null || dc.getCodes().length <= 0){
                continue;
            }

            if(!duplicatedIsCurrentOnly(this.getCodeByRfid(dc.getRfidCode()), dc.getCodes())){    //duplicated 2 entradas del palco, cambiar el rfid
                addDuplicatedRfidCodeToMap(dc.getRfidCode());
                this.codesDuplicated.addAll(Arrays.asList(dc.getCodes()));
                allAreCorrect = false;
            }
        }

        return allAreCorrect;
    }

    public Integer getSessionId(){
        return this.sessionId;
    }

    /**
     * Every edited ticket must hold an RFID here, since getRfidCode() is dereferenced.
     */
    private void addDuplicatedRfidCodeToMap(String rfidCode){
        for(int i = 0; i < this.editedCodes.size(); i++){
            if(this.editedCodes.get(i).getRfidCode().equals(rfidCode)){
                this.duplicatedIndexs.add(i);
            }
        }
    }

    /**
     * True only for a single listed code equal to currentCode; a null currentCode, meaning no
     * edited ticket holds the RFID, matches only a null listed code.
     */
    private boolean duplicatedIsCurrentOnly(String currentCode, String[] codes){

        if(codes.length != 1){
            return false;
        }

        return Objects.equals(codes[0], currentCode);
    }

    /**
     * First edited ticket holding the RFID, or null.
     */
    private String getCodeByRfid(String rfidCode){

        for(BarcodeDataNew barcode : this.editedCodes){
            if(rfidCode.equals(barcode.getRfidCode())){
                return barcode.getCode();
            }
        }

        return null;
    }

    private boolean checkIfIsInEditedCodes(String code){

        for(BarcodeDataNew barcode : this.editedCodes){
            if(Objects.equals(barcode.getCode(), code)){
                return true;
            }
        }

        return false;
    }

    /**
     * Null and empty RFIDs both count as missing.
     */
    private boolean allBarcodesHaveRfid(){

        for(BarcodeDataNew barcode : this.editedCodes){
            if(barcode.getRfidCode() == null || barcode.getRfidCode().isEmpty()){
                return false;
            }
        }

        return true;
    }

    private boolean rfidCodeAlreadyAssociated(String rfidCode){

        for(BarcodeDataNew barcode : this.editedCodes){
            if(rfidCode.equals(barcode.getRfidCode())){
                return true;
            }
        }

        return false;
    }

    /**
     * In ALL_TICKETS mode the order follows the HashMap, not the order received. Otherwise the one
     * ticket is found by its code, or through searchInMapByOtherIdentifiers by holder NIF or RFID.
     */
    private void updateBarcodesBySelectedMode(){

        this.editedCodes.clear();

        if(this.associationMode == AssociationMode.ALL_TICKETS){
            this.editedCodes.addAll(this.barcodes.values());
        } else {
            BarcodeDataNew bdn = this.barcodes.get(readedCode) != null ? this.barcodes.get(readedCode) : searchInMapByOtherIdentifiers();
            this.editedCodes.add(bdn);
        }

        this.adapter.notifyDataSetChanged();
    }

    /**
     * Returns the first match in map order, or null; readedCode must be non-null.
     */
    private BarcodeDataNew searchInMapByOtherIdentifiers(){

        for(BarcodeDataNew bdn : barcodes.values()){
            if(readedCode.equals(bdn.getNifTitular()) || readedCode.equals(bdn.getRfidCode())){
                return bdn;
            }
        }

        return null;
    }

    /**
     * This and the helpers below forward to MainActivity and do nothing for any other context or a
     * cleared reference.
     */
    private void showInvalidToast(String message){

        if(context.get() instanceof MainActivity){
            ((MainActivity) context.get()).barcodeInvalidResults(message);
            return;
        }

    }

    private void updateScreen(){
        if(context.get() instanceof MainActivity){
            ((MainActivity) context.get()).resetAssociationRfidContainers();
        }
    }

    private void showOverwriteDialog(BarcodeDataNew barcode){
        if(context.get() instanceof MainActivity){
            ((MainActivity) context.get()).showConfirmOverwriteRfidDialog(barcode);
        }
    }

    private void updateReadedTicketsNumber(){
        if(context.get() instanceof MainActivity){
            ((MainActivity) context.get()).updateNumberOfTicketsReaded();
        }
    }

    private void playAudio(boolean success){
        if(context.get() instanceof MainActivity){
            ((MainActivity) context.get()).playAudio(success);
        }
    }

    private void playCardSucessAssociationAnimation(){
        if(context.get() instanceof MainActivity){
            ((MainActivity) context.get()).playSuccessReadedRfidAnimationOnAssociationCard();
        }
    }
}
