import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.StandInAgent;
import com.wily.introscope.agent.trace.INameFormatter;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.agent.trace.hc2.BlamePointTracer;
import com.wily.util.properties.AttributeListing;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Plays the agent's part: loads the profile named by the first argument, creates the tracer and
 * name formatter that struts.pbd names, and traces one serviceAction() call for each line of
 * standard input: "FRONTEND ACTION", "FRONTEND" alone (no action mapping), or "KEY=VALUE" to
 * change a profile value while running. FRONTEND "-" is no front boundary.
 */
public class Struts2Example {
    public static void main(String[] args) throws Exception {
        Properties profile = new Properties();
        if (args.length > 0) {
            try (InputStream in = new FileInputStream(args[0])) {
                profile.load(in);
            }
        }
        StandInAgent agent = new StandInAgent(profile);

        String tracerClass = null, formatterClass = null, metricName = null;
        BufferedReader pbd = new BufferedReader(new InputStreamReader(
                Struts2Example.class.getResourceAsStream("/struts.pbd"), "UTF-8"));
        // The third whitespace-separated word is taken as the class name. If a directive appears
        // more than once, the last one wins. If one never appears, its variable stays null and
        // Class.forName(null) throws NullPointerException.
        for (String line; (line = pbd.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("SetTracerClassMapping:")) {
                tracerClass = words[2];
            } else if (words[0].equals("SetTracerParameter:") && words[2].equals("nameformatter")) {
                formatterClass = words[3];
            } else if (words[0].equals("TraceOneMethodIfFlagged:") && words[2].equals("serviceAction")) {
                // Takes the text between the first and the last double quote, so a quoted
                // "Struts2|{appName}|{action}" yields Struts2|{appName}|{action}.
                metricName = line.substring(line.indexOf('"') + 1, line.lastIndexOf('"'));
            }
        }
        // The tracer class needs a public constructor with exactly these four parameter types.
        // Tracer and formatter get the same agent, so they share its configuration manager.
        BlamePointTracer tracer = (BlamePointTracer) Class.forName(tracerClass)
                .getConstructor(IAgent.class, AttributeListing.class, ProbeIdentification.class, Object.class)
                .newInstance(agent, new AttributeListing(), new ProbeIdentification(), null);
        INameFormatter formatter = (INameFormatter) Class.forName(formatterClass)
                .getConstructor(IAgent.class).newInstance(agent);

        BufferedReader calls = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = calls.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            int equals = line.indexOf('=');
            if (equals > 0) {
                agent.IAgent_getConfigurationManager().setProfileValue(
                        line.substring(0, equals).trim(), line.substring(equals + 1).trim());
                continue;
            }
            // A blank line splits to a single empty word.
            if (words[0].isEmpty()) {
                continue;
            }
            // "-" gives a null front boundary, so hasFrontBoundary() is false.
            String frontBoundary = words[0].equals("-") ? null : words[0];
            InvocationData data;
            // Words after the second are ignored. The action object becomes the third invocation
            // parameter, after the two placeholders.
            if (words.length > 1) {
                final String action = words[1];
                data = new InvocationData(frontBoundary, "request", "response", new Object() {
                    public String getName() { return action; }
                });
            } else {
                // Without a third parameter there is no action mapping, and the test expects
                // UNKNOWN as the action part of the name.
                data = new InvocationData(frontBoundary, "request", "response");
            }
            // The name is formatted between start and finish, the order that trace() in the tests
            // also uses.
            tracer.ITracer_startTrace(0, data);
            String name = formatter.INameFormatter_format(metricName, data);
            tracer.ITracer_finishTrace(0, data);
            // getTraceParameters() runs whatever parameter callback the tracer left on the data,
            // after finishTrace.
            System.out.println(name + " " + data.getTraceParameters());
        }
    }
}
