/*
 * Groups callback contracts for asynchronous results: Resolution delivers either a success value
 * of T or an error of E, and the nested types fix those parameters for network requests,
 * filesystem work or plain pass/fail outcomes. The abstract adapters forward a Void-typed callback
 * to a no-argument abstract one, so subclasses never handle the meaningless null argument.
 */
package com.dratelin;

import com.dratelin.network.FailureOutcome;

public interface On {

	public interface Resolution<T, E> extends On {

		void onSuccess(T arg);

		void onError(E arg);

	}

	public interface CallBack<T> {

		void call(T arg);

	}

	public abstract static class ServiceResolution<E> implements Resolution<Void, E> {

		@Override
		public void onSuccess(Void arg) {

			onSuccess();
		}

		public abstract void onSuccess();

	}

	public abstract static class BinaryResolution implements Resolution<Void, Void> {

		@Override
		public void onSuccess(Void arg) {

			onSuccess();
		}

		public abstract void onSuccess();

		@Override
		public void onError(Void arg) {

			onError();
		}

		public abstract void onError();

	}

	public interface RequestResolution<T> extends Resolution<T, FailureOutcome> {

	}

	public interface RequestResolutionWithProgress<T> extends Resolution<T, FailureOutcome> {

		void onProgress();

	}

	public interface FilesystemResolution<T> extends Resolution<T, Void> {

		public abstract static class Write implements FilesystemResolution<Void> {

			@Override
			public void onSuccess(Void arg) {

				onSuccess();
			}

			public abstract void onSuccess();

			@Override
			public void onError(Void arg) {

				onError();
			}

			public abstract void onError();
		}

		/**
		 * Only onError is adapted here; onSuccess(T) stays abstract because a read delivers a real
		 * value.
		 */
		public abstract static class Read<T> implements FilesystemResolution<T> {

			@Override
			public void onError(Void arg) {

				onError();
			}

			public abstract void onError();

		}

	}

}
