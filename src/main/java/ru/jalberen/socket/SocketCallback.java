package ru.jalberen.socket;

/**
 * <p> Обратный вызов для результатов приёма данных через сокет.
 * </p>
 */
public interface SocketCallback<T>
{

	void onResponse(T response);

	void onFailure(Object request, Throwable t);

}
