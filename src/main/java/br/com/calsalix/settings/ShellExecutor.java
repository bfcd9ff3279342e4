package br.com.calsalix.settings;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a program, feeds it lines on standard input, and returns whatever it printed once it has
 * exited.
 */
public final class ShellExecutor {

    private String log = "";

    /**
     * Starts the given program and writes each command to its standard input.
     * 
     * @param command program to start, e.g. "su"
     * @param commands lines written to the program's input
     * @return the lines of output and error output, or an error message
     */
    public static List<String> runCommands(String command, String[] commands) {

	List<String> result = new ArrayList<String>();

	try {
	    // The error output is merged into the output, which is read to its end before waiting:
	    // a program that prints more than a pipe holds would otherwise block and never exit.
	    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
	    DataOutputStream out = new DataOutputStream(process.getOutputStream());
	    BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));

	    for (String aCommand : commands) {

		out.writeBytes(aCommand + "\n");
		out.flush();
	    }
	    // Without this final "exit" the shell keeps waiting on its open input, so its output would
	    // never end.
	    out.writeBytes("exit\n");
	    out.flush();

	    /* output response */
	    List<String> output = new ArrayList<String>();
	    String line;
	    while ((line = in.readLine()) != null) {

		output.add(line);
	    }

	    process.waitFor();

	    // Exit code 255 returns only this one message, without the program's output.
	    if (process.exitValue() == 255) {

		result.add("Process Error in shell");

	    } else {
		result.addAll(output);
	    }
	    process.destroy();

	} catch (Exception e) {

	    result.add("Exception: " + e.getMessage());
	}
	return result;
    }

    /**
     * Checks if is root.
     * 
     * @return true, if is root
     */
    public final boolean isRoot() {
	List<String> commands = runCommands("su", new String[] {"id", "echo -EOC-" });
	log = "";
	for (String line : commands) {
	    log += line + "\n";
	    // The first "uid=" line decides the result; if "-EOC-" is echoed first, the answer is
	    // true.
	    if (line.contains("uid=")) {
		return line.contains("uid=0");
	    }
	    if (line.contains("-EOC-")) {
		return true;
	    }
	}
	return false;
    }
}
