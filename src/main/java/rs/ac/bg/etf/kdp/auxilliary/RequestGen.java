/*
 * Generates a random test job on disk, reading a matrix size and a base filename from standard
 * input. It fills a size×size matrix and a size-long vector with random values, then picks a
 * random ECalcCommand. It writes three files: a command file under the given name and two data
 * files named by prefixing it. For example, size 2 and name "job.txt" produce "job.txt",
 * "matjob.txt" and "datajob.txt". The command file points at these and names the result file
 * "resjob.txt".
 */
package rs.ac.bg.etf.kdp.auxilliary;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Random;

import rs.ac.bg.etf.kdp.shared.ECalcCommand;

public class RequestGen {

	public static void main(String[] args) {

		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		
		int size = 0;
		String fileName = null;
		
		try {
			System.out.println("Enter matrix size:");
			// A non-numeric line makes parseInt throw, and zero or negative sizes are rejected.
			// Both reach the catch below and end the program with status 1.
			size = Integer.parseInt(br.readLine());
			if (size <= 0)
				throw new IllegalArgumentException("Matrix size must be positive.");
			
			System.out.println("Enter command filename:");
			fileName = br.readLine();
			assert !fileName.isEmpty();
			
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		
		// The seed is the current time, so each run gives different data.
		Random rnd = new Random(System.currentTimeMillis());
		double[][] A = new double[size][size];
		double[] b = new double[size];
		
		// Each entry is nextDouble() scaled by 1000, so it lies in [0, 1000).
		for (int i = 0; i < size; ++i)
			for (int j = 0; j < size; ++j)
				A[i][j] = rnd.nextDouble() * 1000;
		
		for (int i = 0; i < size; ++i)
			b[i] = rnd.nextDouble() * 1000;
		
		ECalcCommand[] comms = ECalcCommand.values();
		
		// Every ECalcCommand constant has an equal chance of being chosen.
		ECalcCommand comm = comms[rnd.nextInt(comms.length)];
		
		PrintWriter commandOut = null;
		PrintWriter matrixOut = null;
		PrintWriter dataOut = null;
		
		try {
			commandOut = new PrintWriter(new FileOutputStream(fileName), false);
			matrixOut = new PrintWriter(new FileOutputStream("mat" + fileName), false);
			dataOut = new PrintWriter(new FileOutputStream("data" + fileName), false);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.exit(1);
		}
		
		// The command file holds key=value lines, and its data files are named by prefixing
		// fileName with "mat" and "data".
		commandOut.println("command=" + comm.toString());
		commandOut.println("inMatrix=" + "mat" + fileName);
		commandOut.println("data=" + "data" + fileName);
		commandOut.println("result=res" + fileName);
		
		commandOut.flush();
		commandOut.close();
		
		// Each matrix row becomes one line of space-separated values, with the last value written
		// outside the inner loop so that no trailing space appears.
		for (int i = 0; i < size; ++i) {
			for (int j = 0; j < size - 1; ++j) {
				
				matrixOut.print(A[i][j]);
				matrixOut.print(' ');
			}
			matrixOut.print(A[i][size - 1]);
			matrixOut.print('\n');
			
			matrixOut.flush();
		}
		
		matrixOut.close();
		
		// Each vector value goes on its own line, and the last one has no newline after it.
		for (int i = 0; i < size - 1; ++i) {
			dataOut.print(b[i]);
			dataOut.print('\n');
		}
		dataOut.print(b[size - 1]);
		
		dataOut.flush();
		dataOut.close();
		
		System.out.println("Command file generated, command is " + comm.toString() + ", filename: " + fileName);
	}
}
