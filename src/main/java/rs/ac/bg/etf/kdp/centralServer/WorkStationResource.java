package rs.ac.bg.etf.kdp.centralServer;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Cuva podatke koriscene za alokaciju resursa za radni cvor.
 * 
 * @see WorkStationInfo
 *
 */
public class WorkStationResource extends WorkStationInfo{
    private int workerPort;
    private int freeSlots;
    private boolean graphChanged;

    private LinkedList<WorkStationResource> connectedList;
    private CentralClientCommunication clientComm;
    private Collection<JobResource> workingJobs;
    
    /**
     * Konstruktor za WorkStationResource.
     * @param wsInfo Objekat WorkStationInfo
     */
    public WorkStationResource(WorkStationInfo wsInfo) {
        // Copies req, id and active from wsInfo. Later changes to wsInfo's fields do not reach
        // this object.
        super(wsInfo.req, wsInfo.id);
        this.active = wsInfo.active;
        // Starts at the request's job capacity: with capacity 4, four reserveSlot calls bring it
        // to 0.
        freeSlots = this.req.getJobCapacity();
        workerPort = req.getWorkerPort();
        // Built from the listening port and address, not from the worker port.
        clientComm = new CentralClientCommunication(req.getListeningPort(), req.getListeningAddress());
        connectedList = new LinkedList<>();
        // Because the list contains this station, newJob never adds a station as its own host.
        connectedList.add(this); // radni cvor se smatra povezanim sa samim sobom
        workingJobs = new LinkedList<>();
        graphChanged = false;
    }
    
    /**
     * Vraca broj slobodnih mesta za poslove na radnom cvoru.
     * @return  Broj slobodnih mesta za poslove.
     */
    public int freeSlots(){
        return freeSlots;
    }
    
    /**
     * Rezervise slobodna mesta za radni cvor.
     */
    public synchronized void reserveSlot(){
        // A free slot is required; this is checked only when assertions are enabled.
        assert freeSlots>0;
        freeSlots--;
    }
    
    /**
     * Slobodno mesto radnog cvora
     */
    public synchronized void freeSlot(){
        // No upper bound is enforced, so unmatched calls can exceed the capacity.
        freeSlots++;
    }
    
    /**
     * Vraca vrata koja radni cvor osluskuje.
     * @return  Vrata koja radni cvor osluskuje.
     */
    public int getWorkerPort(){
        return workerPort;
    }
    
    /**
     * Vraca objekat CentralClientCommunication.
     * @return Objekat CentralClientCommunication.
     */
    public CentralClientCommunication getClientComm() {
        return clientComm;
    }
    
    /**
     * Dodaje poslati radni cvor u listu povezanih.
     * @param res Objekat WorkStationResource koji treba dodati u listu povezanih.
     */
    public synchronized void addToList(WorkStationResource res){
        // Overloaded with addToList(JobResource); the argument type chooses between the station
        // list and the job list.
        connectedList.add(res);
    }
    
    /**
     * Brise poslati radni cvor iz liste povezanih.
     * @param res Objekat WorkStationResource koji treba izbrisati iz liste povezanih.
     */
    public synchronized void remFromList(WorkStationResource res){
        connectedList.remove(res);
    }
    
    /**
     * Da li lista povezanih radnih cvorova sadrzi poslati radni cvor.
     * @param res Objekat WorkStationResource.
     * @return Da li lista povezanih radnih cvorova sadrzi poslati radni cvor.
     */
    public boolean contains(WorkStationResource res){
        // Neither class overrides equals, so this compares by identity.
        return connectedList.contains(res);
    }
    
    /**
     * Dodaje poslati objekat JobResource u listu aktivnih poslova.
     * @param res Objekat JobResource.
     */
    public synchronized void addToList(JobResource res){
        workingJobs.add(res);
    }
    
    /**
     * Brise poslati objekat JobResource iz liste aktivnih poslova.
     * @param res Objekat JobResource.
     */
    public synchronized void remFromList(JobResource res){
        workingJobs.remove(res);
    }
    
    /**
     * Vraca kopiju liste povezanih radnih cvorova.
     * @return Kopija liste povezanih radnih cvorova.
     */
    public synchronized LinkedList<WorkStationResource> getConnectedList(){
        // Shallow copy: the list is new, but the station objects are shared.
        return (LinkedList<WorkStationResource>) connectedList.clone();
    }

    /**
     * Vraca listu aktivnih poslova.
     * @return Lista aktivnih poslova.
     */
    public Collection<JobResource> getWorkingJobs() {
        // Returns the live collection, not a copy.
        return workingJobs;
    }
    
    /**
     * Da li se graf promenio.
     * @return Promna u grafu.
     */
    public boolean isGraphChanged() {
        return graphChanged;
    }
    
    /**
     * Postavlja promenu u grafu ako ga ima.
     * @param graphChanged Promena u grafu.
     */
    public void setGraphChanged(boolean graphChanged) {
        this.graphChanged = graphChanged;
    }
        
}
