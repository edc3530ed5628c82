#!/bin/sh
# Starts the stand-ins and the program against them, with stubs/ as the working directory:
#  - GreenMail standalone: IMAP on 127.0.0.1:3143 and SMTP on 3025, users alice@example.com and
#    bob@example.com, password secret, login by full address;
#  - PictureService.java: the picture service on 127.0.0.1:8089.
# Both stop when the program ends.
cd "$(dirname "$0")" || exit 1
mvn -B -q -f ../pom.xml compile || exit 1
mvn -B -q dependency:get -Dartifact=com.icegreen:greenmail-standalone:1.6.15 || exit 1
java -Dgreenmail.setup.test.smtp -Dgreenmail.setup.test.imap \
  -Dgreenmail.users=alice:secret@example.com,bob:secret@example.com -Dgreenmail.users.login=email \
  -jar "$HOME/.m2/repository/com/icegreen/greenmail-standalone/1.6.15/greenmail-standalone-1.6.15.jar" &
greenmail=$!
java PictureService.java &
pictures=$!
trap 'kill $greenmail $pictures 2>/dev/null' EXIT INT TERM
sleep 3
mvn -B -q -f ../pom.xml exec:java
