/*
 * Listens for TCP connections on its own thread and hands each accepted socket to a fixed thread
 * pool as an EntryService bound to the shared ServerLogic. startServer binds the port and then
 * starts the accept loop. stopServer interrupts the loop, stops the pool from taking new tasks and
 * closes the socket.
 */
package rs.ac.bg.etf.kdp.centralServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Osluskuje na portu i dolazne konekcije prosledjuje na obradu.
 *
 */
public class ServerCommunication extends Thread {
    
    public static final int DEFAULT_LISTENING_PORT = 4003;
    
    private ServerLogic serLogic;
    private Thread serverThread;
    private boolean finished;
    private ServerSocket serverSocket;
    private int portNum;
    
    private ExecutorService exec;
    
    
    public ServerCommunication(int portNum, int nThreads, ServerLogic serLogic) {
        this.portNum = portNum;
        // Pool size caps how many connections are served at once; further ones wait in the pool's
        // queue.
        exec = Executors.newFixedThreadPool(nThreads);
        this.serLogic = serLogic;
    }
    
    public void startServer() throws IOException {
        finished = false;
        serverSocket = new ServerSocket(portNum);
        start();
    }
    
   public void stopServer() throws IOException {
       
       // The interrupt is set before the socket is closed, so when the blocked accept fails the
       // loop sees the flag and exits.
       interrupt();
       exec.shutdown();
       
       if (serverSocket != null) {
           serverSocket.close();
       }
    }
   
    @Override
    public void run() {
        while(!this.isInterrupted()){
            try {
                // Accept errors are swallowed and the loop repeats until the thread is
                // interrupted.
                Socket clientSocket = serverSocket.accept();
                exec.execute(new EntryService(clientSocket, serLogic));
                System.out.println("CS: New entrance.");
            } catch (IOException e) {
            }
        }
        System.out.println("CS: Server socket closed.");
    }
}
