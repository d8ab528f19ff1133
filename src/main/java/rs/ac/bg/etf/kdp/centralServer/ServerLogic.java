package rs.ac.bg.etf.kdp.centralServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;

import rs.ac.bg.etf.kdp.shared.EJobState;
import rs.ac.bg.etf.kdp.shared.Request;
import rs.ac.bg.etf.kdp.shared.Result;
import rs.ac.bg.etf.kdp.shared.WorkStationCheckInRequest;

/**
 * 
 * Obradjuje zahteve sa komunikacije
 * 
 *
 */
public class ServerLogic {
    private PingChecker pingChecker;
    private BookKeeper bookKeeper;
    private ResourceBroker resourceBroker;
    private ServerCommunication serComm;
    private HashMap<Integer, JobResource> jobResHashMap = new HashMap<>();

    /**
     * Queue entry holding a station's first check time; the PriorityQueue removes the earliest
     * time first.
     */
    private static class PingCheckerNewAdd implements Comparable<PingCheckerNewAdd>{
        PingCheckerComm pcComm;
        long time;
        
        /**
         * Konstruktor za PingCheckerNewAdd
         * @param pcComm Objekat PingCheckerComm.
         * @param time Vreme od kada se radni cvor proverava.
         */
        public PingCheckerNewAdd(PingCheckerComm pcComm, long time){
            this.pcComm = pcComm;
            this.time = time;
        }
        
        /**
         * Vraca objekat PingCheckerComm za objekat PingCheckerNewAdd.
         * @return Objekat PingCheckerComm.
         */
        public PingCheckerComm getPcComm() {
            return pcComm;
        }
        
        /**
         * Poredi vreme ove strukture sa vremenom prosledjene strukture.
         * @param o PingCheckerNewAdd struktura sa kojom se poredi.
         * @return Vraca -1 ako je vreme ove strukture manje ili jednako vremenu o, inace 1
         */
        @Override
        public int compareTo(PingCheckerNewAdd o) {
            // Never returns 0, so entries with equal times are ordered as smaller.
            if(time <= o.time)
                return -1;
            else 
                return 1;
        }
        
    }
    
    /**
     * Proverava da li je radnicki cvor i dalje aktivan
     *
     */
    public class PingChecker extends Thread {
        private long period;
        private Collection<PingCheckerComm> activeWS;
        private Collection<PingCheckerComm> toRemove;
        private PriorityQueue<PingCheckerNewAdd> newWS;
        
        /**
         * Konstruktor za PingChecker.
         * @param period Perioda provere radnih cvorova.
         */
        public PingChecker(long period){
            this.period = period;
            activeWS = new LinkedList<>();
            newWS = new PriorityQueue<>();
            toRemove = new ArrayList<>();
        }
        
       
        @Override
        public void run() {
            
            while(!this.isInterrupted()){
                 PingCheckerComm[] arr = null;
                 // The lock guards activeWS, newWS and toRemove against addWorkStation and
                 // remWorkStation.
                 synchronized (this) {
                     
                    if(!toRemove.isEmpty()) {
                        // Failed stations are collected and passed to workStationsDown in one
                        // batch.
                        ArrayList<WorkStationResource> arrReset = new ArrayList<>();
                        for(PingCheckerComm pcComm : toRemove){
                            arrReset.add(pcComm.getWsRes());
                            boolean res = activeWS.remove(pcComm);
                            assert res;
                        }
                        ServerLogic.this.workStationsDown(arrReset);
                        toRemove.clear();
                    }
                     
                    long time = System.currentTimeMillis(); 
                    // A new station is not checked until its scheduled time; one whose connect()
                    // fails is taken down at once and never reaches activeWS.
                    while(!newWS.isEmpty() && newWS.peek().time <= time) {
                        PingCheckerComm pcComm = newWS.remove().getPcComm();
                        try {
                            pcComm.connect();
                        } catch (Exception e) {
                            System.out.println("CS: WS down!");
                            ServerLogic.this.workStationsDown(new ArrayList<>(List.of(pcComm.getWsRes())));
                            continue;
                        }
                        activeWS.add(pcComm);
                    }
                     
                    // The snapshot lets pinging and sleeping run outside the lock; stations that
                    // fail go into toRemove and are dropped at the start of the next round.
                    arr = activeWS.toArray(new PingCheckerComm[0]);
                 } // Nemamo potrebe da zakljucamo on sada. 
                 for(PingCheckerComm pc : arr) {
                    if(!pc.initiate()) {
                        System.out.println("CS: WS down!");
                        toRemove.add(pc);
                    }
                 }
                
               try {
                sleep(period);
               } catch (InterruptedException e) {
                   System.out.println("CS: PingChecker interrupted");
                   break;
               }
                
                for(PingCheckerComm pc : arr) {
                    if(!toRemove.contains(pc) && !pc.finish()) {
                        System.out.println("CS: WS down!");
                        toRemove.add(pc);
                    } 
                }

            }
            
            // On exit every active station is disconnected; a failure is printed and the rest are
            // still disconnected.
            synchronized (this) {
                for(PingCheckerComm pc : activeWS) {
                    try {
                        pc.disconnect();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        /**
         * Dodaje radni cvor.
         * @param wsRes Objekat WorkStationResource.
         */
        public synchronized void addWorkStation(WorkStationResource wsRes){
            // The first check is one period away: with period 5000 ms, a station added at time t
            // becomes due at t+5000.
            newWS.add(new PingCheckerNewAdd(new PingCheckerComm(wsRes.getClientComm(), wsRes), System.currentTimeMillis() + period));
        }
        
        /**
         * Brise radni cvor.
         * @param wsRes Objekat WorkStationResource.
         * @return Tacno ako je radni cvor bio u aktivnom listom u suprotnom netacno.
         */
        public synchronized boolean remWorkStation(WorkStationResource wsRes) {
            // Only activeWS is searched; a station still waiting in newWS stays queued.
            return activeWS.removeIf(pc -> pc.getWsRes() == wsRes);
        }
    }
    
    
    /**
     * Inicijalizuje bookKeeper,pingChecker,resourceBroker i serComm.
     * @param portNum Broj porta za osluskivanje.
     * @param pingPeriod Vreme perioda.
     * @throws IOException
     */
    public ServerLogic(int portNum, long pingPeriod) throws IOException{
        // Incoming connections are handled by a pool of 8 threads.
        serComm = new ServerCommunication(portNum, 8, this);
        serComm.startServer();
        System.out.println("CS: Server communication started.");
        resourceBroker = new ResourceBroker(this);
        resourceBroker.start();
        bookKeeper = new BookKeeper();
        // pingPeriod is in milliseconds, because it is passed to sleep().
        pingChecker = new PingChecker(pingPeriod);
        pingChecker.start();
    }
    
    
    /**
     * zavrsava server.
     */
    @Override
    protected void finalize() throws Throwable {
        terminate();
        super.finalize();
    }
    
    /**
     * Prekida sve rad tokova u objekat ServerLogic.
     * @throws IOException
     */
    public void terminate() throws IOException{
        // Stopping the pinger makes it disconnect all active stations before it ends.
        pingChecker.interrupt();
        serComm.stopServer();
        resourceBroker.interrupt();
    }
    
    /**
     * Prijavljuje radni cvor i dodaje ga u pingCeker i resourceBroker
     * @param req Objektat WorkStationCheckInRequest.
     * @return Jedinstveni ID provernjen u BookKeeper modulu.
     */
    public int workstationCheckIn(WorkStationCheckInRequest req){
        // BookKeeper assigns the ID; the same resource object is then registered with both the
        // pinger and the broker.
        WorkStationInfo newWS = bookKeeper.workstationCheckIn(req);
        WorkStationResource wsRes = new WorkStationResource(newWS);
        pingChecker.addWorkStation(wsRes);
        resourceBroker.addNewWorkStation(wsRes);
        return newWS.getId();
    }
    
     /**
      * Odjavljuje radni cvor.
      * @param wsRes Objekat WorkStationResource.
      */
     public void workstationCheckOut( WorkStationResource wsRes){
         resourceBroker.remWorkStation(wsRes);
         bookKeeper.workstationCheckOut(wsRes);
         pingChecker.remWorkStation(wsRes);
         
     }
     
     /**
      * Ako je odredjen broj radnih cvorova poslao signal da je down.
      * @param arrReset Niz objekata WorkStationResource.
      */
     public void workStationsDown(ArrayList<WorkStationResource> arrReset) {
         // Each station is checked out of BookKeeper first, then the broker removes the whole
         // batch in one call.
         for(WorkStationResource wsRes : arrReset) {
             bookKeeper.workstationCheckOut(wsRes);
         }
         
         resourceBroker.remWorkStation(arrReset);
         
     }
     
     /**
      * Resetuje radni cvor ukoliko je daunav, tako sto ga brise iz konekcija aktivnih u KPD klijentu.
      * @param wsRes Objekat WorkStationResource.
      * @param array Niz ostalih objekat WorkStationResource.
      */
     public void workStationReset(WorkStationResource wsRes, WorkStationResource[] array) {
         // The failed station's address and port are read once and sent to every other station.
         String remAddress = wsRes.getReq().getListeningAddress();
         int remPort = wsRes.getReq().getWorkerPort();
         
         // Every station in array must have wsRes in its connected list. It is removed and marked
         // graphChanged so the next newJob sends connectWorkstation to it again.
         for(WorkStationResource wsReset : array) {
             assert wsReset.contains(wsRes);
             wsReset.remFromList(wsRes);
             wsReset.setGraphChanged(true);
         
             CentralClientCommunication wsConn = wsReset.getClientComm();
             try {
                 wsConn.connect();
                 try {
                     wsConn.removeHost(remAddress, remPort);
                     wsConn.disconnectWorkstation();
                 } finally {
                     wsConn.disconnect();
                 }
             } catch (IOException e) {
                 // A failure is printed, and the remaining stations are still updated.
                 e.printStackTrace();
             }
         }
         
         
     }
     
     /**
      * 
      * Dobijeni rezultat upisuje u jedan zadatak.
      * @param jobID Jedinstveni ID posla dobijen od BookKeepera.
      * @param res Objakat Result.
      */
     public synchronized void jobDone(int jobID, Result res){
         // The entry is removed first, so a second result for the same ID finds nothing, as does
         // the result of a job that was reset or did not start.
         JobResource jobResource = jobResHashMap.remove(jobID); 
         
         assert jobResource == null || jobResource.getJobInfo() != null;
         
         // Slots are returned to the broker only for a valid job that still has its entry.
         if(jobResource != null && jobResource.getJobInfo().isValid()){
         
             LinkedList<WorkStationResource> list = jobResource.getWsList();
             for(WorkStationResource wsRes : list){
                wsRes.remFromList(jobResource);
                resourceBroker.addWorkStationFreeSlot(wsRes);
            }
         }
         else{
             System.out.println("CS: Results for invalid job received.");
         }
         
         try {
            bookKeeper.jobDone(jobID, res);
        } catch (IOException e) {
            System.out.println("CS: Posao nije mogao u fajl, zato cemo ga oznaciti NotAvailable.");
            e.printStackTrace();
            // If the result cannot be stored, the job is marked NotAvailable instead.
            bookKeeper.setJobState(jobID, EJobState.NotAvailable);
        }
     }
     
     /**
      * Zadatak je prekinut u radu.
      * @param jobID Jedinstveni ID posla dobijen od BookKeepera.
      */
     public synchronized void jobAborted(int jobID) {
         // A job that was reset or did not start has no entry. Its state becomes Aborted whether
         // it is valid or not.
         JobResource jobResource = jobResHashMap.remove(jobID);
         if(jobResource != null && jobResource.getJobInfo().isValid()){
         
             LinkedList<WorkStationResource> list = jobResource.getWsList();
             for(WorkStationResource wsRes : list){
                 wsRes.remFromList(jobResource);
                 resourceBroker.addWorkStationFreeSlot(wsRes);
             }
          }
         
         System.out.println("CS: Results for aborted job received.");
       
         bookKeeper.setJobState(jobID, EJobState.Aborted);
     }
     
     /**
      * Korisnik se prijavljuje.
      * @param userName Ime korisnika.
      * @return Indikator korisnika dobijen od BookKeeper-a.
      */
     public String userCheckIn(String userName){
         return bookKeeper.userCheckIn(userName);
     }
     
     /**
      * Prijavljuje novi posao.
      * @param req Objekat Request.
      * @return Jedinstveni id posla koji dobio od BookKeeper-a.
      */
     public String jobCheckIn(Request req) {
         // Returns null if BookKeeper fails, otherwise the job ID as a decimal string.
         JobInfo jobInfo;
         try {
           jobInfo = bookKeeper.jobCheckIn(req);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
         
        resourceBroker.addJob(jobInfo);
         
        return Integer.toString(jobInfo.getJobID());
     }
     
     /**
      * Resetuje se prethodno odreden posao.
      * @param jobRes Objekat JobResource.
      */
     public void resetJob(JobResource jobRes) {
         JobInfo jobInfo;
         try {
          // The same request is registered again under a new ID.
          jobInfo = bookKeeper.jobCheckIn(jobRes.getJobInfo().getReq());
         } catch (Exception e) {
             // On failure the old job is marked NotAvailable and its map entry stays.
             bookKeeper.setJobState(jobRes.getJobInfo().getJobID(), EJobState.NotAvailable);
             return;
         }
     
         assert jobResHashMap.containsKey(jobRes.getJobInfo().getJobID());
         jobResHashMap.remove(jobRes.getJobInfo().getJobID());
     
     
          // The old ID is marked invalid and linked to the new ID, and only the new job goes to
          // the broker.
          bookKeeper.jobInvalid(jobRes.getJobInfo().getJobID(), jobInfo.getJobID());
          resourceBroker.addJob(jobInfo);
    }
   
     
     /**
      * Vraca stanje posla.
      * @param jobID Jedinstveni ID posla dobijen od BookKeepera.
      * @return Niz objekata sa podacima o stanju posla.
      */
     public Object[] jobState(String jobID){ 
         return bookKeeper.jobState(jobID);
     
     
     }
     
     /**
      * Kada dodje novi zadatak.
      * @param jobRes Objekat JobResurce.
      */
     public synchronized void newJob(JobResource jobRes){
         // The station list must not be empty; its first station receives and starts the job.
         int jobID = jobRes.getJobInfo().getJobID();
         Request req;
         try {
             req = jobRes.getJobInfo().getReq();
         } catch (Exception e) {
             bookKeeper.setJobState(jobID, EJobState.NotAvailable);
             return;
         }
         LinkedList<WorkStationResource> list = jobRes.getWsList();
         CentralClientCommunication firstComm = list.getFirst().getClientComm();
         
    
        try {
             // da se inicijalizuje graf
             for(WorkStationResource res : list) {
                 CentralClientCommunication resComm = res.getClientComm();
                 resComm.connect();
                 for(WorkStationResource conn : list) {
                     if(!res.contains(conn)){
                         conn.setGraphChanged(true);
                         String listeningAddress = conn.getReq().getListeningAddress();
                         int workerPort = conn.getReq().getWorkerPort();
                         resComm.addHost(listeningAddress, workerPort);
                         res.addToList(conn);
                     }
                 }
                  resComm.disconnect();
             }
             // The job is sent only after every station knows its hosts; connectWorkstation then
             // goes only to flagged stations, and their flags are cleared.
             firstComm.connect();
             firstComm.newJob(jobID, req);
             firstComm.disconnect();
             
             for(WorkStationResource res : list) {
                 if(res.isGraphChanged()){
                     CentralClientCommunication resComm = res.getClientComm();
                     resComm.connect();
                     resComm.connectWorkstation();
                     resComm.disconnect();
                     res.setGraphChanged(false);
                 }
             }
            
         } catch (IOException e) {
            // On failure the slots are freed, the job leaves its stations' job lists and goes back
            // to the broker without a map entry; links already added stay in the lists.
            jobNotStarted(jobRes);
            e.printStackTrace();
            return;
         }
        
         try {
             firstComm.connect();
             firstComm.startJob();
             firstComm.disconnect();
            } catch (Exception e) {
             // The job did not start: as above, the slots are freed and it goes back to the broker.
             jobNotStarted(jobRes);
            	 e.printStackTrace();
             return;
            }
        
         // jobDone and jobAborted look the job up here, so they rely on this entry.
         jobResHashMap.put(jobRes.getJobInfo().getJobID(), jobRes);
     
     }
     
     /**
      * Posao nije pokrenut: oslobadja mesta na svojim radnim cvorovima i vraca se brokeru.
      * @param jobRes Objekat JobResource.
      */
     private void jobNotStarted(JobResource jobRes) {
         for (WorkStationResource wsRes: jobRes.getWsList()){
             wsRes.remFromList(jobRes);
             resourceBroker.addWorkStationFreeSlot(wsRes);
         }
         resourceBroker.addJob(jobRes.getJobInfo());
     }
}
