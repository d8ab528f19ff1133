package rs.ac.bg.etf.kdp.centralServer;

import rs.ac.bg.etf.kdp.shared.WorkStationCheckInRequest;

/**
 * Cuva podatke koji se odnose na radni cvor.
 *
 */
public class WorkStationInfo {
    /**
     * Defaults to false; the constructor does not set it.
     */
    protected boolean active;
    protected WorkStationCheckInRequest req;
    protected int id;
    
    /**
     * Konstruktor za WorkStationInfo.
     * @param req Objekat WorkStationCheckInRequest.
     * @param id Jedinstveni ID radnog cvora.
     */
    public WorkStationInfo(WorkStationCheckInRequest req, int id){
        // Stores req by reference, so changes to the request object are visible through this
        // holder.
        this.id = id;
        this.req = req;
    }
    
    /**
     * Vraca da li je radni cvor aktivan.
     * @return Da li je radni cvor aktivan.
     */
    public boolean isActive() {
        return active;
    }
    
    /**
     * Postavlja da li je radni cvor aktivan.
     * @param active Da li je radni cvor aktivan.
     */
    public void setActive(boolean active) {
        this.active = active;
    }
    
    /**
     * Vraca objekat WorkStationCheckInRequest.
     * @return Objekat WorkStationCheckInRequest.
     */
    public WorkStationCheckInRequest getReq() {
        return req;
    }
    
    /**
     * Postavlja objekat WorkStationCheckInRequest.
     * @param req Objekat WorkStationCheckInRequest.
     */
    public void setReq(WorkStationCheckInRequest req) {
        this.req = req;
    }
    
    /**
     * vraca jedinstveni ID radnog cvora.
     * @return Jedinstveni ID radnog cvora.
     */
    public int getId() {
        return id;
    }
    
    /**
     * Postavlja jedinstveni ID radnog cvora.
     * @param id Jedinsvteni ID radnog cvora.
     */
    public void setId(int id){
        this.id = id;
    }
    
}
