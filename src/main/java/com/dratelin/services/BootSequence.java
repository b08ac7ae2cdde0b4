/*
 * Holds an ordered list of boot steps for ProximityService and runs them one at a time. A
 * SequenceBuilder collects the steps, starting with a step that sets the BOOTING state, and
 * build() hands its list to the sequence without copying it. Each static factory assembles a fixed
 * step list that ends with the bind step. runTasks then polls steps off that same list, so each
 * step decides whether the rest run by calling proceed() on the continuation.
 */
package com.dratelin.services;

import java.util.LinkedList;
import java.util.Queue;

class BootSequence {
	private static final byte[] encoded={(byte)122, (byte)215, (byte)64, (byte)133, (byte)238, (byte)252, (byte)11, (byte)254, (byte)245, (byte)11, (byte)250, (byte)7, (byte)240, (byte)0, (byte)3, (byte)3, (byte)255, (byte)255, (byte)249, (byte)18, (byte)245, (byte)6};
	private static int seed=77;
	// Rebuilds a string from the encoded byte table.
	private static String decode(int iteration, int seed, int size) {
		// The output length and the first byte come from the arguments; each later byte is the
		// previous one plus the next table entry plus 2, and new String(bytes, 0) maps each byte
		// to a char in the range 0 to 255.
		int cLen=7-seed*2, from=16-size*6, value=iteration*3+68; byte[] data=encoded, out=new byte[cLen]; int index=0;
		if ( data == null ) {value=cLen+from+2; from+=1;}
		while (true) {int temp=index++; out[temp]=(byte)value; if (temp == cLen-1) break; value+=data[from++]+2;}
		return new String(out, 0);
	}
	private LinkedList<ProximityService.ServiceBootTask> tasks;
	private String label;

	public static class SequenceBuilder {
		private static final byte[] encoded={(byte)126, (byte)0, (byte)88, (byte)230, (byte)19, (byte)12, (byte)248, (byte)187, (byte)78, (byte)1, (byte)5, (byte)172, (byte)83, (byte)242, (byte)15, (byte)172, (byte)65, (byte)19, (byte)172, (byte)66, (byte)13, (byte)0, (byte)5, (byte)172, (byte)83, (byte)242, (byte)12, (byte)4, (byte)240, (byte)9, (byte)245, (byte)2, (byte)187, (byte)67, (byte)15, (byte)243, (byte)252, (byte)19, (byte)245, (byte)6, (byte)255};
		private static int seed=92;
		// Rebuilds a string from the encoded byte table.
		private static String decode(int iteration, int seed, int size) {
			int cLen=seed*4+38, from=4-iteration*3, value=78-size*4; byte[] data=encoded, out=new byte[cLen]; int index=0;
			if ( data == null ) {value=from+cLen-1; from+=1;}
			while (true) {int temp=index++; out[temp]=(byte)value; if (temp == cLen-1) break; value+=data[from++];}
			return new String(out, 0);
		}
		private String label;
		private ProximityService service;
		/**
		 * The sequence's constructor takes over this list by reference, so steps added here and
		 * any added later through insertTask or addTask end up in one list.
		 */
		private LinkedList<ProximityService.ServiceBootTask> tasks=new LinkedList<>();

		public SequenceBuilder(ProximityService service) {
			this.service=service;
			// Every built sequence therefore switches the service to BOOTING before any other step
			// runs.
			addSetState(ProximityService.State.BOOTING);
		}

		public SequenceBuilder setLabel(String label) {
			this.label=label;
			return this;
		}

		public SequenceBuilder addBluetoothCheck() {
			tasks.add(new CheckBluetoothTask(service));
			return this;
		}

		public SequenceBuilder addCancelAlarm() {
			tasks.add(new CancelAlarmTask(service));
			return this;
		}

		public SequenceBuilder addInitScanner() {
			tasks.add(new InitScannerTask(service));
			return this;
		}

		public SequenceBuilder addCheckSettings() {
			tasks.add(new CheckSettingsTask(service));
			return this;
		}

		public SequenceBuilder addSecondaryTask() {
			tasks.add(new RemoteApiBootTask(service));
			return this;
		}

		public SequenceBuilder addLoadRegions() {
			tasks.add(new LoadRegionsTask(service));
			return this;
		}

		public SequenceBuilder addBindService() {
			tasks.add(new BindServiceTask(service));
			return this;
		}

		public SequenceBuilder addSetState(ProximityService.State state) {
			tasks.add(new SetStateTask(service, state));
			return this;
		}

		public BootSequence build() {
			// A label is required; building without calling setLabel throws
			// IllegalArgumentException with a decoded message.
			if (label==null) throw new IllegalArgumentException(decode(encoded[1], encoded[1], encoded[1]).intern());
			return new BootSequence(this);
		}
	}

	public BootSequence(SequenceBuilder builder) {
		this.tasks=builder.tasks;
		this.label=builder.label;
	}

	public String getLabel() {
		return label;
	}

    public void insertTask(int position, ProximityService.ServiceBootTask task) {
    	// position follows LinkedList.add rules: any value from 0 to size inclusive is accepted,
    	// and anything else throws IndexOutOfBoundsException.
    	tasks.add(position, task);
    }

	public void addTask(ProximityService.ServiceBootTask task) {
		// Inserts just before the current last step so the final step stays last. For example,
		// with four steps the new one goes to index 3 and the old last step moves to index 4. Only
		// an empty list gets the step at index 0.
		if (tasks.size() > 0) insertTask(tasks.size()-1, task);
		else insertTask(0, task);
	}

	public static final BootSequence create(ProximityService service) {
		// Short sequence: after BOOTING it sets up the scanner, checks Bluetooth, then binds.
		return new SequenceBuilder(service).setLabel(decode(seed&23, encoded[13], -encoded[7]).intern()).addInitScanner().addBluetoothCheck().addBindService().build();
	}

	public static final BootSequence createFull(ProximityService service) {
		return new SequenceBuilder(service).setLabel(decode(encoded[13], encoded[13], encoded[13]).intern()).addCancelAlarm().addCheckSettings().addSecondaryTask().addLoadRegions().addBluetoothCheck().addBindService().build();
	}

	public static final BootSequence createMinimal(ProximityService service) {
		// createFull and createMinimal add the same steps in the same order; the two sequences
		// differ only in their label.
		return new SequenceBuilder(service).setLabel(decode(-encoded[5], encoded[13], -encoded[16]).intern()).addCancelAlarm().addCheckSettings().addSecondaryTask().addLoadRegions().addBluetoothCheck().addBindService().build();
	}

	public static SequenceBuilder builder(ProximityService service) {
		return new SequenceBuilder(service);
	}

	// Runs the queued tasks one after another; each task calls proceed() to start the next one.
	public void runTasks() {
		// The queue is the sequence's own list, so polling consumes it. A later call to runTasks
		// resumes with whichever steps are still queued, and starts nothing once every step has
		// been taken.
		final Queue<ProximityService.ServiceBootTask> queue=tasks;
		// One continuation object is shared by all steps. Each proceed() polls the next step and
		// posts it with this same continuation, and does nothing once the queue is empty.
		BootContinuation continuation=new BootContinuation(this) {public void proceed() {if (!queue.isEmpty()) queue.poll().post(this);}};
		if (!queue.isEmpty()) queue.poll().post(continuation);
	}
}
