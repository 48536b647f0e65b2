package com.sap.b1i.xcellerator;

import com.sap.b1i.adapter.jdbc.JdbcAdapter;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the host program: Host <settings.properties> <payload.xml>...
 * Pings, creates the adapter, sends each payload as one call and commits it, or rolls it back
 * when the call throws, and destroys the adapter.
 */
public class Host {
	public static void main(String[] args) throws Exception {
		AdapterProperties settings = new AdapterProperties();
		FileInputStream in = new FileInputStream(args[0]);
		settings.load(in);
		in.close();

		PassiveBiDirInteractionSPLT adapter = new JdbcAdapter();
		System.out.println(adapter.adapterName() + " " + adapter.getVersion());
		System.out.println("ping: " + adapter.ping(null, settings, null));
		adapter.mustDestroy();

		adapter = new JdbcAdapter();
		adapter.afterCreate(null, settings, new AdapterCallback() {
			public void doWAL(Object redoInfo, Object undoInfo) {
			}
		}, null);
		for (int i = 1; i < args.length; i++) {
			SPLTAdapterOutputStream reply = new SPLTAdapterOutputStream();
			try {
				adapter.call(new SPLTAdapterInputStream(new String(Files.readAllBytes(Paths.get(args[i])), "UTF-8")),
						reply, null, null, 0);
				adapter.redo(null);
			} catch (XcelleratorException e) {
				adapter.undo(null);
				System.out.println(e);
			}
			System.out.println(args[i] + ": " + reply);
		}
		adapter.mustDestroy();
	}
}
