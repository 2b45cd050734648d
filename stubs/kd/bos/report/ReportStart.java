/*
 * The start, the host's part: loads the schema and a data file, opens a report as a user, enters
 * the filter values in the order given and clicks search once.
 * Usage: ReportStart <form id> <data .sql file> [user=ID] [name=value ...]
 */
package kd.bos.report;

import kd.bos.context.RequestContext;

public class ReportStart {
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: ReportStart <form id> <data .sql file> [user=ID] [name=value ...]");
            System.exit(2);
        }
        ReportHost.load(args[1]);
        RequestContext.get().setCurrUserId(1L);
        for (int i = 2; i < args.length; i++) {
            if (args[i].startsWith("user=")) {
                RequestContext.get().setCurrUserId(Long.parseLong(args[i].substring(5)));
            }
        }
        ReportHost host = new ReportHost(args[0], System.out);
        for (int i = 2; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (!args[i].startsWith("user=")) {
                host.enter(args[i].substring(0, eq), args[i].substring(eq + 1));
            }
        }
        host.search();
    }
}
