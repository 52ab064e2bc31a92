/*
 * Wraps an already created SSLSocket so it can be used wherever an SSLSocket is expected while
 * also carrying one extra value, a last-activity time. Each overridden method forwards straight to
 * the wrapped socket, so connection state, streams, session, handshake and socket options all
 * belong to it, and equals, hashCode and toString follow it as well. Only the methods overridden
 * here reach the wrapped socket; any other inherited SSLSocket or Socket method runs on this
 * object's own base socket state instead. The timestamp changes only when setLastActivity is
 * called and is read back with getLastActivity.
 */
package com.dalvavio.mobilecontrol.server.worker.apns;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.SocketChannel;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * Wrapper of {@link SSLSocket} that additionally holds a timestamp of the
 * last activity on the connection. All socket calls are delegated to the
 * wrapped socket.
 *
 */
public class SSLSocketWithTimestamp extends SSLSocket {

    /**
     * Holds all real socket state; it is set once in the constructor and never reassigned.
     */
    private SSLSocket original;
    
    /**
     * Stays 0 until setLastActivity is called; connecting, reading and writing through this
     * wrapper do not change it.
     */
    private long lastActivity;
    
    /**
     * Constructor to init the wrapping.
     * @param original the SSLSocket object that gets wrapped
     */
    public SSLSocketWithTimestamp(SSLSocket original) {
        // No null check is made, so wrapping null makes every delegating method, including equals,
        // hashCode and toString, throw NullPointerException.
        this.original = original;
    }

    public void addHandshakeCompletedListener(
            HandshakeCompletedListener listener) {
        // The listener is registered on the wrapped socket, so the HandshakeCompletedEvent it
        // receives reports the wrapped socket as its source, not this wrapper.
        this.original.addHandshakeCompletedListener(listener);
    }

    /**
     * Equality is decided by the wrapped socket; another wrapper is compared through the socket
     * it wraps.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SSLSocketWithTimestamp) {
            // For example, two wrappers around the same socket S are equal, because the argument
            // is reduced to S and then S.equals(S) is evaluated.
            obj = ((SSLSocketWithTimestamp) obj).original;
        }
        return original.equals(obj);
    }

    public void connect(SocketAddress endpoint) throws IOException {
        original.connect(endpoint);
    }

    public void connect(SocketAddress endpoint, int timeout) throws IOException {
        original.connect(endpoint, timeout);
    }

    public void bind(SocketAddress bindpoint) throws IOException {
        original.bind(bindpoint);
    }

    public int getPort() {
        return original.getPort();
    }

    public SocketAddress getRemoteSocketAddress() {
        return original.getRemoteSocketAddress();
    }

    public SocketAddress getLocalSocketAddress() {
        return original.getLocalSocketAddress();
    }

    public SocketChannel getChannel() {
        return original.getChannel();
    }

    /**
     * Closing goes to the wrapped socket, and because isClosed also delegates, the wrapper then
     * reports itself closed.
     */
    public void close() throws IOException {
        original.close();
    }

    public boolean getEnableSessionCreation() {
        return original.getEnableSessionCreation();
    }

    public String[] getEnabledCipherSuites() {
        return original.getEnabledCipherSuites();
    }

    public String[] getEnabledProtocols() {
        return original.getEnabledProtocols();
    }

    public InetAddress getInetAddress() {
        return original.getInetAddress();
    }

    public InetAddress getLocalAddress() {
        return original.getLocalAddress();
    }

    public int getLocalPort() {
        return original.getLocalPort();
    }

    /**
     * The stream comes straight from the wrapped socket, so data read through it does not touch
     * lastActivity.
     */
    public InputStream getInputStream() throws IOException {
        return original.getInputStream();
    }

    public boolean getKeepAlive() throws SocketException {
        return original.getKeepAlive();
    }

    public boolean getNeedClientAuth() {
        return original.getNeedClientAuth();
    }

    /**
     * Writes through this stream go directly to the wrapped socket and likewise leave lastActivity
     * unchanged.
     */
    public OutputStream getOutputStream() throws IOException {
        return original.getOutputStream();
    }

    public boolean getOOBInline() throws SocketException {
        return original.getOOBInline();
    }

    public int getSendBufferSize() throws SocketException {
        return original.getSendBufferSize();
    }

    public int getReceiveBufferSize() throws SocketException {
        return original.getReceiveBufferSize();
    }

    public boolean getReuseAddress() throws SocketException {
        return original.getReuseAddress();
    }

    public SSLSession getSession() {
        return original.getSession();
    }

    public int getSoLinger() throws SocketException {
        return original.getSoLinger();
    }

    public int getSoTimeout() throws SocketException {
        return original.getSoTimeout();
    }

    public String[] getSupportedCipherSuites() {
        return original.getSupportedCipherSuites();
    }

    public String[] getSupportedProtocols() {
        return original.getSupportedProtocols();
    }

    public boolean getTcpNoDelay() throws SocketException {
        return original.getTcpNoDelay();
    }

    public int getTrafficClass() throws SocketException {
        return original.getTrafficClass();
    }

    public boolean getUseClientMode() {
        return original.getUseClientMode();
    }

    public boolean getWantClientAuth() {
        return original.getWantClientAuth();
    }

    @Override
    public int hashCode() {
        // Matches equals: a wrapper hashes the same as the socket it wraps, so two wrappers around
        // one socket collide and compare equal in hash-based collections.
        return original.hashCode();
    }

    public boolean isConnected() {
        return original.isConnected();
    }

    public boolean isBound() {
        return original.isBound();
    }

    public boolean isClosed() {
        return original.isClosed();
    }

    public boolean isInputShutdown() {
        return original.isInputShutdown();
    }

    public boolean isOutputShutdown() {
        return original.isOutputShutdown();
    }

    public void removeHandshakeCompletedListener(
            HandshakeCompletedListener listener) {
        original.removeHandshakeCompletedListener(listener);
    }

    public void sendUrgentData(int value) throws IOException {
        original.sendUrgentData(value);
    }

    public void setEnableSessionCreation(boolean flag) {
        original.setEnableSessionCreation(flag);
    }

    public void setEnabledCipherSuites(String[] suites) {
        original.setEnabledCipherSuites(suites);
    }

    public void setEnabledProtocols(String[] protocols) {
        original.setEnabledProtocols(protocols);
    }

    public void setKeepAlive(boolean on) throws SocketException {
        original.setKeepAlive(on);
    }

    public void setNeedClientAuth(boolean need) {
        original.setNeedClientAuth(need);
    }

    public void setTcpNoDelay(boolean on) throws SocketException {
        original.setTcpNoDelay(on);
    }

    public void setSoLinger(boolean on, int linger) throws SocketException {
        original.setSoLinger(on, linger);
    }

    public void setOOBInline(boolean on) throws SocketException {
        original.setOOBInline(on);
    }

    public void setSoTimeout(int timeout) throws SocketException {
        original.setSoTimeout(timeout);
    }

    public void setSendBufferSize(int size) throws SocketException {
        original.setSendBufferSize(size);
    }

    public void setReceiveBufferSize(int size) throws SocketException {
        original.setReceiveBufferSize(size);
    }

    public void setTrafficClass(int tc) throws SocketException {
        original.setTrafficClass(tc);
    }

    public void setReuseAddress(boolean on) throws SocketException {
        original.setReuseAddress(on);
    }

    public void setPerformancePreferences(int connectionTime, int latency,
            int bandwidth) {
        original.setPerformancePreferences(connectionTime, latency, bandwidth);
    }

    public void setUseClientMode(boolean mode) {
        original.setUseClientMode(mode);
    }

    public void setWantClientAuth(boolean want) {
        original.setWantClientAuth(want);
    }

    public void shutdownInput() throws IOException {
        original.shutdownInput();
    }

    public void shutdownOutput() throws IOException {
        original.shutdownOutput();
    }

    /**
     * The handshake runs on the wrapped socket; session details are then read from it through
     * getSession.
     */
    public void startHandshake() throws IOException {
        original.startHandshake();
    }

    @Override
    public String toString() {
        // Log output shows the wrapped socket's description, with no sign of the wrapper or its
        // timestamp.
        return original.toString();
    }

    /**
     * Get the time of the last activity.
     * @return the last activity time or 0 if it was never set
     */
    public long getLastActivity() {
        return lastActivity;
    }

    /**
     * Set the time of the last activity.
     * @param idletime the last activity time
     */
    public void setLastActivity(long idletime) {
        // The value is stored as given, with no check or unit conversion, so callers must agree on
        // the unit and clock they use for both setting and reading it.
        this.lastActivity = idletime;
    }
    
}
