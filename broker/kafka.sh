#!/usr/bin/env bash
# Starts or stops the single-node Kafka broker (KRaft) on localhost:9092 that the tests and the start use.
# Usage: broker/kafka.sh start|stop
set -euo pipefail
cd "$(dirname "$0")"
case "${1:-}" in
start)
  if (exec 3<>/dev/tcp/localhost/9092) 2>/dev/null; then echo "Kafka already answers on localhost:9092"; exit 0; fi
  mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
  rm -rf target/data && mkdir -p target/data
  cat > target/server.properties <<PROPS
process.roles=broker,controller
node.id=1
controller.quorum.voters=1@localhost:9093
listeners=PLAINTEXT://localhost:9092,CONTROLLER://localhost:9093
advertised.listeners=PLAINTEXT://localhost:9092
controller.listener.names=CONTROLLER
inter.broker.listener.name=PLAINTEXT
listener.security.protocol.map=CONTROLLER:PLAINTEXT,PLAINTEXT:PLAINTEXT
log.dirs=$PWD/target/data
num.partitions=1
offsets.topic.replication.factor=1
transaction.state.log.replication.factor=1
transaction.state.log.min.isr=1
group.initial.rebalance.delay.ms=0
PROPS
  cp="$(cat target/classpath.txt)"
  java -cp "$cp" kafka.tools.StorageTool format -t "$(java -cp "$cp" kafka.tools.StorageTool random-uuid)" \
    -c target/server.properties > target/format.log 2>&1
  nohup java -cp "$cp" kafka.Kafka target/server.properties > target/kafka.log 2>&1 &
  echo $! > target/kafka.pid
  for _ in $(seq 1 120); do
    if (exec 3<>/dev/tcp/localhost/9092) 2>/dev/null; then echo "Kafka started on localhost:9092"; exit 0; fi
    sleep 1
  done
  echo "Kafka did not start; see broker/target/kafka.log" >&2; exit 1 ;;
stop)
  if [ -f target/kafka.pid ]; then kill "$(cat target/kafka.pid)" 2>/dev/null || true; rm -f target/kafka.pid; fi ;;
*)
  echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
